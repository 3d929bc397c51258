/*
 * Edit pane for a quotation's advisory contract services: it shows the predefined service rows
 * plus travel cost, distance, time, visit fee, service period and a summary flag. On load,
 * fillDetails copies the quotation's advisory contract parameter into the fields, or the zero and
 * contract-date defaults when there is none. It then attaches listeners so that every edit
 * recomputes a read-only total through the quotation's MilkingCalculator. isInputValid checks the
 * service period against the contract period, and updateAdvisoryContractParameter writes the field
 * values back to the quotation. The on-farm visit and milking performance scan counts come from
 * properties owned by the rows that addRow creates.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingCalculator;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.ui.component.AsqDateField;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.utils.StringUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;

public class PredefinedAdvisoryContractServicesEditPane extends AbstractAdditionalArticlesEditPane {

    /** The default value for empty travel, fee, on farm visit and milking performance scan fields. */
    private static final String DEFAULT_VALUE_FIELD = "0";

    /**
     * Holds only this pane's date message keys; it is refilled on each isInputValid call, and
     * getErrorMessages appends it to the superclass messages.
     */
    private final transient List<String> errorMessages = new ArrayList<>();

    @FXML
    private AsqTextFieldControl travelCostDistance;

    @FXML
    private AsqTextFieldControl travelDistance;

    @FXML
    private AsqTextFieldControl travelCostTime;

    @FXML
    private AsqTextFieldControl travelTime;

    @FXML
    private AsqTextFieldControl fixedVisitFee;

    @FXML
    private AsqTextFieldControl travelTotal;

    @FXML
    private AsqDateField advisoryServiceStartDate;

    @FXML
    private AsqDateField advisoryServiceEndDate;

    @FXML
    private CheckBox includeInSummary;

    /**
     * Taken from the MilkingQuotation in setQuotation, and used by calculateTotalAdvisoryService
     * for every recomputation of the total.
     */
    private MilkingCalculator milkingCalculator;

    /**
     * Assigned only in addRow, from the row whose asset short name is "DAOF"; fillDetails and
     * getOnFarmVisit dereference it without a null check, so such a row must exist before they
     * run.
     */
    private StringProperty onFarmVisitStringProperty;

    /**
     * Assigned in addRow from a "CMPS" or "VMCFS" row; it may stay null, and
     * getMilkingPerformanceScan and initListeners handle that case.
     */
    private StringProperty milkingPerformanceScanStringProperty;

    /**
     * External trigger for recomputing the total: setting it to true runs the calculation, and the
     * listener sets it back to false so the next true is seen as a change again.
     */
    private SimpleBooleanProperty calculateTotalAdvisoryServiceProperty = new SimpleBooleanProperty(false);

    /**
     * Replaced with a new adapter on each initListeners call, so each fillDetails registers its
     * listeners on a fresh adapter.
     */
    private transient WeakAdapter weak;

    @Override
    public String getSceneFile() {
        return "fxml/articles/predefinedContractServicesEditPane.fxml";
    }

    /**
     * The quotation must be a MilkingQuotation or the cast throws ClassCastException. The
     * quotation and calculator are stored before fillDetails, because the total calculation at the
     * end of fillDetails uses the calculator.
     */
    @Override
    public void setQuotation(QuotationModel quotation) {
        this.quotation = quotation;
        milkingCalculator = ((MilkingQuotation) quotation).getMilkingCalculator();
        // The add button is hidden because rows come only from the predefined services, and
        // createAdditionalArticle returns null.
        btnAdd.setVisible(false);
        fillDetails();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The summary checkbox follows the pane's read-only flag, so it cannot be toggled while
        // the pane is read-only.
        includeInSummary.disableProperty().bind(readOnly);
    }

    @Override
    public void fillDetails() {
        super.fillDetails();
        // Captions, currency units and input formats are set up before any values are written to
        // the fields.
        initFields();

        QuotationAdvisoryContractParameter advisoryContractParameter = quotation.getQuotationAdvisoryContractParameter();
        if (advisoryContractParameter != null) {
            travelCostDistance.setText(StringUtils.convertCurrency(advisoryContractParameter.getTravelCostDistance()));
            travelDistance.setText(StringUtils.convertCurrency(advisoryContractParameter.getDistance()));
            travelCostTime.setText(StringUtils.convertCurrency(advisoryContractParameter.getTravelCostTime()));
            travelTime.setText(StringUtils.convertCurrency(advisoryContractParameter.getTravelTime()));
            fixedVisitFee.setText(StringUtils.convertCurrency(advisoryContractParameter.getFixedVisitFee()));
            // Writing the visit count into the row-owned property shows it in the "DAOF" row. A
            // null visit count from the parameter would throw here.
            onFarmVisitStringProperty.set(advisoryContractParameter.getAdvisoryServiceVisit().toString());

            LocalDate advisoryServiceStartDateValue = TemporalUtils.asLocalDate(advisoryContractParameter.getAdvisoryServiceStartDate());
            // A missing stored start or end date falls back to the contract dates, which come from
            // the VMS instances for voluntary quotations.
            advisoryServiceStartDate.setValue(advisoryServiceStartDateValue != null ? advisoryServiceStartDateValue : getDefaultStartDate());

            LocalDate advisoryServiceEndDateValue = TemporalUtils.asLocalDate(advisoryContractParameter.getAdvisoryServiceEndDate());
            advisoryServiceEndDate.setValue(advisoryServiceEndDateValue != null ? advisoryServiceEndDateValue : getDefaultEndDate());
            // Boolean.TRUE.equals treats a null flag as false.
            includeInSummary.setSelected(Boolean.TRUE.equals(advisoryContractParameter.getIncludeInSummary()));
        } else {
            // With no stored parameter, every numeric field starts at "0", and the period defaults
            // to the contract period.
            travelCostDistance.setText(DEFAULT_VALUE_FIELD);
            travelDistance.setText(DEFAULT_VALUE_FIELD);
            travelCostTime.setText(DEFAULT_VALUE_FIELD);
            travelTime.setText(DEFAULT_VALUE_FIELD);
            fixedVisitFee.setText(DEFAULT_VALUE_FIELD);
            onFarmVisitStringProperty.set(DEFAULT_VALUE_FIELD);
            advisoryServiceStartDate.setValue(getDefaultStartDate());
            advisoryServiceEndDate.setValue(getDefaultEndDate());
            includeInSummary.setSelected(false);
        }

        // Listeners are attached only after the fields are filled, so the writes above do not each
        // trigger a recalculation. The explicit call that follows then computes the initial total
        // once.
        initListeners();
        calculateTotalAdvisoryService();
    }

    /**
     * Returns null; together with the hidden add button, this pane never creates new articles.
     */
    @Override
    protected AdditionalArticleModel createAdditionalArticle() {
        return null;
    }

    /**
     * Sorting by entity id gives a stable row order each time, whatever order the map's values are
     * in.
     */
    @Override
    protected Collection<AdditionalArticleModel> getAdditionalArticles() {
        Collection<AdditionalArticleModel> predefinedAdvisoryContractServices = ((MilkingQuotation) quotation).getPredefinedAdvisoryContractServices().values();
        return predefinedAdvisoryContractServices.stream().sorted(Comparator.comparingLong(AdditionalArticleModel::getEntityId)).collect(Collectors.toList());
    }

    /**
     * The new row receives the pane's read-only state as it is at creation time.
     */
    @Override
    protected Node getNewRow() {
        PredefinedAdvisoryContractServicesEditRow editRow = new PredefinedAdvisoryContractServicesEditRow(this);
        editRow.setReadOnly(readOnly.getValue());
        return editRow;
    }

    @Override
    protected String getEntityTypeName() {
        return "AdvisoryContractService";
    }

    /**
     * Each row is 40 pixels high. With three rows already present, the container's preferred
     * height becomes (3 + 1) × 40 = 160, and the main pane grows by 40 from the larger of its
     * actual and preferred heights. The row's count property is also captured for the total
     * calculation.
     */
    @Override
    protected Node addRow(AdditionalArticleModel asset) {
        int rowCount = container.getChildren().size();
        containerPane.setPrefHeight((rowCount + 1.0) * 40.0);
        mainPane.setPrefHeight(Math.max(mainPane.getHeight(), mainPane.getPrefHeight()) + 40.0);
        Node row = getNewRow();
        row.setStyle(currentRowStyle);
        PredefinedAdvisoryContractServicesEditRow predefinedAdvisoryContractServicesEditRow = (PredefinedAdvisoryContractServicesEditRow) row;
        predefinedAdvisoryContractServicesEditRow.setAsset(asset);
        String assetShortName = asset.getShortName();
        // The asset must have a non-null short name, or equals throws NullPointerException.
        if (assetShortName.equals("DAOF")) {
            onFarmVisitStringProperty = predefinedAdvisoryContractServicesEditRow.getOnFarmVisitStringProperty();
        } else if (isMilkingPerformanceScan(assetShortName)) {
            milkingPerformanceScanStringProperty = predefinedAdvisoryContractServicesEditRow.getMilkingPerformanceScanStringProperty();
        }
        updateRowStyle();
        return row;
    }

    /**
     * Runs the superclass check first, then clears and refills this pane's own messages.
     * Mandatory-date errors come first, so the range checks below can skip when a date is missing.
     */
    @Override
    public boolean isInputValid() {
        boolean inputValid = super.isInputValid();
        errorMessages.clear();
        if (advisoryServiceStartDate.getValue() == null) {
            errorMessages.add("predefinedAdvisoryContractServicesEditPane.error.AdvisoryService.startDate.mandatory");
            inputValid = false;
        }

        if (advisoryServiceEndDate.getValue() == null) {
            errorMessages.add("predefinedAdvisoryContractServicesEditPane.error.AdvisoryService.endDate.mandatory");
            inputValid = false;
        }

        // Both range checks return false once any message is already recorded. This keeps them
        // from dereferencing a null date, and means that at most one range error is reported, for
        // the start date first.
        if (isNotValidateAdvisoryServiceStartDate()) {
            errorMessages.add("predefinedAdvisoryContractServicesEditPane.error.AdvisoryService.startDate.notValid");
            inputValid = false;
        }

        if (isNotValidateAdvisoryServiceEndDate()) {
            errorMessages.add("predefinedAdvisoryContractServicesEditPane.error.AdvisoryService.endDate.notValid");
            inputValid = false;
        }
        return inputValid;
    }

    /**
     * True when the selected start lies outside the allowed range. The upper bound is the earlier
     * of the selected end and the contract end. Example: contract day 1 to day 100 and selected
     * end day 120 give endDate = day 100, so a start of day 0 or day 101 is rejected. Without a
     * contract start, only the upper bound applies. Without a contract end, the start must not be
     * after the selected end.
     */
    private boolean isNotValidateAdvisoryServiceStartDate() {
        if (!errorMessages.isEmpty()) {
            return false;
        }

        LocalDate defaultStartDate = getDefaultStartDate(); // contract start date
        LocalDate selectedStartDate = advisoryServiceStartDate.getValue(); // manual selected start date
        LocalDate defaultEndDate = getDefaultEndDate(); // contract end date
        LocalDate selectedEndDate = advisoryServiceEndDate.getValue(); // manual selected end date

        // Picks the earlier of the selected and contract end dates, so a selected end past the
        // contract end does not widen the start range.
        LocalDate endDate = (defaultEndDate != null && !selectedEndDate.isBefore(defaultEndDate)) ? defaultEndDate : selectedEndDate; // smallest date

        if (defaultStartDate != null && defaultEndDate != null) {
            return selectedStartDate.isBefore(defaultStartDate) || selectedStartDate.isAfter(endDate); // not in range
        } else if (defaultEndDate != null) {
            return selectedStartDate.isAfter(endDate); // start after end date
        }
        return selectedStartDate.isAfter(selectedEndDate); // start after end date
    }

    /**
     * Mirror of the start check. The lower bound is the later of the selected start and the
     * contract start. Example: contract day 1 to day 100 and selected start day 10 give startDate
     * = day 10, so an end of day 5 or day 101 is rejected. Without a contract end, only the lower
     * bound is checked.
     */
    private boolean isNotValidateAdvisoryServiceEndDate() {
        if (!errorMessages.isEmpty()) {
            return false;
        }

        LocalDate defaultStartDate = getDefaultStartDate(); // contract start date
        LocalDate selectedStartDate = advisoryServiceStartDate.getValue(); // manual selected start date
        LocalDate startDate = (defaultStartDate != null && !selectedStartDate.isAfter(defaultStartDate)) ? defaultStartDate : selectedStartDate; // biggest date
        LocalDate defaultEndDate = getDefaultEndDate(); // contract end date
        LocalDate selectedEndDate = advisoryServiceEndDate.getValue(); // manual selected end date

        if (defaultStartDate != null && defaultEndDate != null) {
            return selectedEndDate.isAfter(defaultEndDate) || selectedEndDate.isBefore(startDate); // not in range
        } else if (defaultStartDate != null) {
            return selectedEndDate.isBefore(startDate); // end before start date
        }
        return selectedEndDate.isBefore(selectedStartDate); // end before start date
    }

    /**
     * The superclass list is extended in place with this pane's keys, so the date messages follow
     * any superclass messages.
     */
    @Override
    public List<String> getErrorMessages() {
        List<String> result = super.getErrorMessages();
        if (!errorMessages.isEmpty()) {
            result.addAll(errorMessages);
        }
        return result;
    }

    /**
     * Parses the field texts and writes them, with the dates and summary flag, into the
     * quotation's existing parameter, or into a new one for the quotation id. If a required value
     * is null, the quotation is left unchanged.
     */
    public void updateAdvisoryContractParameter() {
        BigDecimal costDistance = StringUtils.parseBigDecimal(travelCostDistance.getText());
        BigDecimal distance = StringUtils.parseBigDecimal(travelDistance.getText());
        BigDecimal costTime = StringUtils.parseBigDecimal(travelCostTime.getText());
        BigDecimal time = StringUtils.parseBigDecimal(travelTime.getText());
        BigDecimal fixedVisitFeeValue = StringUtils.parseBigDecimal(fixedVisitFee.getText());
        // getOnFarmVisit turns a missing or unparsable count into 0, so the visit value is never
        // null here.
        Integer onFarmVisit = getOnFarmVisit();

        if (isValidAdvisoryContractParameterField(costDistance, distance, costTime, time, onFarmVisit)) {
            QuotationAdvisoryContractParameter advisoryContractParameter = getQuotationAdvisoryContractParameter(quotation.getQuotationAdvisoryContractParameter());
            advisoryContractParameter.setTravelCostDistance(costDistance);
            advisoryContractParameter.setDistance(distance);
            advisoryContractParameter.setTravelCostTime(costTime);
            advisoryContractParameter.setTravelTime(time);
            advisoryContractParameter.setFixedVisitFee(fixedVisitFeeValue);
            advisoryContractParameter.setAdvisoryServiceVisit(onFarmVisit);
            // Dates are converted from the date pickers' LocalDate values by TemporalUtils.asDate.
            advisoryContractParameter.setAdvisoryServiceStartDate(TemporalUtils.asDate(advisoryServiceStartDate.getValue()));
            advisoryContractParameter.setAdvisoryServiceEndDate(TemporalUtils.asDate(advisoryServiceEndDate.getValue()));
            advisoryContractParameter.setIncludeInSummary(includeInSummary.isSelected());
            quotation.setQuotationAdvisoryContractParameter(advisoryContractParameter);
        }
    }

    private boolean isValidAdvisoryContractParameterField(BigDecimal costDistance, BigDecimal distance, BigDecimal costTime, BigDecimal time, Integer onFarmVisit) {
        return costDistance != null && distance != null && costTime != null && time != null && onFarmVisit != null && (costDistance.signum() >= 0 || distance.signum() >= 0 || costTime.signum() >= 0 || time.signum() >= 0 || onFarmVisit >= 0);
    }

    /**
     * Reuses the quotation's existing parameter when there is one, so updates change that object
     * rather than replacing it.
     */
    private QuotationAdvisoryContractParameter getQuotationAdvisoryContractParameter(QuotationAdvisoryContractParameter advisoryContractParameter) {
        return advisoryContractParameter != null ? advisoryContractParameter : new QuotationAdvisoryContractParameter(quotation.getId());
    }

    private void initFields() {
        initTravelCostDistanceField();
        initTravelDistanceField();
        travelCostTime.setMeasurementUnit(Utils.getActiveCurrencyName());
        // The format accepts whole numbers, or decimals with up to two fractional digits and a dot
        // or comma separator, such as "12", "12.5" or ",25". The same pattern is used for all five
        // numeric fields.
        travelCostTime.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
        travelTime.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
        fixedVisitFee.setMeasurementUnit(Utils.getActiveCurrencyName());
        fixedVisitFee.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
    }

    private void initTravelCostDistanceField() {
        // The caption's placeholder is filled with the distance unit from Utils, and the field's
        // unit label shows the active currency.
        travelCostDistance.setCaption(MessageFormat.format(resourceBundle.getString("predefinedAdvisoryContractServicesEditPane.label.travel.costDistance"), Utils.getMeasurementUnit()));
        travelCostDistance.setMeasurementUnit(Utils.getActiveCurrencyName());
        travelCostDistance.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
    }

    private void initTravelDistanceField() {
        // Only the distance field has no currency unit; its caption carries the measurement unit
        // instead.
        travelDistance.setCaption(MessageFormat.format(resourceBundle.getString("predefinedAdvisoryContractServicesEditPane.label.travel.distance"), Utils.getMeasurementUnit()));
        travelDistance.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
    }

    /**
     * Both short names count as a milking performance scan row; only one such property is kept, so
     * a later matching row replaces an earlier one.
     */
    private boolean isMilkingPerformanceScan(String assetShortName) {
        return assetShortName.equals("CMPS") || assetShortName.equals("VMCFS");
    }

    /**
     * Voluntary quotations take the contract start from their VMS instances; others use the
     * quotation's own contract start. Either may be null, which the validation methods allow for.
     */
    private LocalDate getDefaultStartDate() {
        return quotation.isVoluntary() ? Utils.getVmsContractStartDate(quotation.getVmsInstances()) : quotation.getContractStartDate();
    }

    private LocalDate getDefaultEndDate() {
        return quotation.isVoluntary() ? Utils.getVmsContractEndDate(quotation.getVmsInstances()) : quotation.getContractEndDate();
    }

    /**
     * A missing or unparsable count gives 0, so the total calculation never receives a null visit
     * count.
     */
    private Integer getOnFarmVisit() {
        Integer onFarmVisit = StringUtils.parseInteger(onFarmVisitStringProperty.get());
        return onFarmVisit != null ? onFarmVisit : 0;
    }

    /**
     * Returns 0 when no milking performance scan row was added, or when its text does not parse as
     * an integer.
     */
    private Integer getMilkingPerformanceScan() {
        if (milkingPerformanceScanStringProperty == null) {
            return 0;
        }
        Integer milkingPerformanceScan = StringUtils.parseInteger(milkingPerformanceScanStringProperty.get());
        return milkingPerformanceScan != null ? milkingPerformanceScan : 0;
    }

    /**
     * Reads the current text of every field plus both row counts, and shows the calculator's
     * result in the total field as currency text. Called at the end of fillDetails and by each
     * listener.
     */
    private void calculateTotalAdvisoryService() {
        BigDecimal costDistance = StringUtils.parseBigDecimal(travelCostDistance.getText());
        BigDecimal distance = StringUtils.parseBigDecimal(travelDistance.getText());
        BigDecimal costTime = StringUtils.parseBigDecimal(travelCostTime.getText());
        BigDecimal time = StringUtils.parseBigDecimal(travelTime.getText());
        Integer onFarmVisit = getOnFarmVisit();
        BigDecimal fixedVisitFeeValue = StringUtils.parseBigDecimal(fixedVisitFee.getText());
        Integer milkingPerformanceScan = getMilkingPerformanceScan();

        BigDecimal totalAdvisoryService = milkingCalculator.calculateTotalAdvisoryContractServiceParameter(costDistance, distance, costTime, time, fixedVisitFeeValue, onFarmVisit, milkingPerformanceScan);
        travelTotal.setText(StringUtils.convertCurrency(totalAdvisoryService));
    }

    private void initListeners() {
        // Every listener below follows the same pattern: non-empty text triggers a recalculation,
        // while cleared text is replaced by "0". Writing "0" fires the listener again with
        // non-empty text, which then recalculates.
        weak = new WeakAdapter();
        weak.addChangeListener(travelCostDistance.textProperty(), (observable, oldValue, newValue) -> {
            if (!StringUtils.isEmpty(newValue)) {
                travelCostDistance.setText(newValue);
                calculateTotalAdvisoryService();
            } else if (StringUtils.isEmpty(newValue)) {
                travelCostDistance.setText(DEFAULT_VALUE_FIELD);
                calculateTotalAdvisoryService();
            } else {
                travelCostDistance.setText(oldValue);
            }
        });
        weak.addChangeListener(travelDistance.textProperty(), (observable, oldValue, newValue) -> {
            if (!StringUtils.isEmpty(newValue)) {
                travelDistance.setText(newValue);
                calculateTotalAdvisoryService();
            } else if (StringUtils.isEmpty(newValue)) {
                travelDistance.setText(DEFAULT_VALUE_FIELD);
                calculateTotalAdvisoryService();
            } else {
                travelDistance.setText(oldValue);
            }
        });
        weak.addChangeListener(travelCostTime.textProperty(), (observable, oldValue, newValue) -> {
            if (!StringUtils.isEmpty(newValue)) {
                travelCostTime.setText(newValue);
                calculateTotalAdvisoryService();
            } else if (StringUtils.isEmpty(newValue)) {
                travelCostTime.setText(DEFAULT_VALUE_FIELD);
                calculateTotalAdvisoryService();
            } else {
                travelCostTime.setText(oldValue);
            }
        });
        weak.addChangeListener(travelTime.textProperty(), (observable, oldValue, newValue) -> {
            if (!StringUtils.isEmpty(newValue)) {
                travelTime.setText(newValue);
                calculateTotalAdvisoryService();
            } else if (StringUtils.isEmpty(newValue)) {
                travelTime.setText(DEFAULT_VALUE_FIELD);
                calculateTotalAdvisoryService();
            } else {
                travelTime.setText(oldValue);
            }
        });
        weak.addChangeListener(fixedVisitFee.textProperty(), (observable, oldValue, newValue) -> {
            if (!StringUtils.isEmpty(newValue)) {
                fixedVisitFee.setText(newValue);
                calculateTotalAdvisoryService();
            } else if (StringUtils.isEmpty(newValue)) {
                fixedVisitFee.setText(DEFAULT_VALUE_FIELD);
                calculateTotalAdvisoryService();
            } else {
                fixedVisitFee.setText(oldValue);
            }
        });
        // The visit and scan properties belong to rows and are registered only if addRow has
        // assigned them.
        if (onFarmVisitStringProperty != null) {
            weak.addChangeListener(onFarmVisitStringProperty, (observable, oldValue, newValue) -> {
                if (!StringUtils.isEmpty(newValue)) {
                    onFarmVisitStringProperty.set(newValue);
                    calculateTotalAdvisoryService();
                } else if (StringUtils.isEmpty(newValue)) {
                    onFarmVisitStringProperty.set(DEFAULT_VALUE_FIELD);
                    calculateTotalAdvisoryService();
                } else {
                    onFarmVisitStringProperty.set(oldValue);
                }
            });
        }
        if (milkingPerformanceScanStringProperty != null) {
            weak.addChangeListener(milkingPerformanceScanStringProperty, (observable, oldValue, newValue) -> {
                if (!StringUtils.isEmpty(newValue)) {
                    milkingPerformanceScanStringProperty.set(newValue);
                    calculateTotalAdvisoryService();
                } else if (StringUtils.isEmpty(newValue)) {
                    milkingPerformanceScanStringProperty.set(DEFAULT_VALUE_FIELD);
                    calculateTotalAdvisoryService();
                } else {
                    milkingPerformanceScanStringProperty.set(oldValue);
                }
            });
        }
        // Recalculates when another component sets the property to true, then resets it so the
        // same request can be made again.
        weak.addChangeListener(calculateTotalAdvisoryServiceProperty, (observable, oldValue, newValue) -> {
            if (newValue) {
                calculateTotalAdvisoryService();
                calculateTotalAdvisoryServiceProperty.set(false);
            }
        });
    }

    /**
     * Exposed so other components, such as the rows, can request a recalculation of the total by
     * setting the property to true.
     */
    public SimpleBooleanProperty getCalculateTotalAdvisoryServiceProperty() {
        return calculateTotalAdvisoryServiceProperty;
    }

}
