/*
 * Shows one cooling service task's replacement part as an editable row: the recommended and
 * requested service interval, the part number and name, the quantity, the unit and total price,
 * and the one-time and optional check boxes. setDetails stores the SfcModel and fillDetails copies
 * it into the controls while a guard flag keeps the change listeners quiet. User edits to the
 * check boxes are written to the model at once and handed to the parent tab through saveAndRun.
 * Interval edits stay in the combo box until update() writes them back. initialize must run before
 * setDetails, and setDetails before toggleEdit, update or refresh, since those read the stored
 * model.
 */
package com.bralador.asq.client.ui.controller.sfc;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.FrequencyUnits;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.component.AsqComboBoxValueControl;
import com.bralador.asq.client.ui.component.AsqTooltipControl;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CoolingPartEditRow extends AbstractComponent implements WeakContainer, SfcPartEditRowControl {
    
    /**
     * Tab that owns this row; its read-only state drives this row's read-only property, and the
     * check-box listeners and the reset action call its adjustment-button and saveAndRun methods.
     */
    private final AbstractPartsConsumablesTab parent;

    private SfcModel sfc;
    /**
     * Guard set while code fills the controls, so the change listeners ignore those changes and do
     * not mark the row dirty or save.
     */
    private boolean valuesSetProgrammatically;
    /**
     * Set by user edits and cleared by fillDetails and update; isPersisted returns its negation.
     */
    private boolean dataChanged;
    /**
     * Starts as the active currency and is replaced in fillTableRow by the price currency's
     * symbol, or its ISO alpha code when the symbol is null.
     */
    private String currencyName;
    /**
     * Unit price times quantity from the last fillTableRow that found a unit price; it stays zero
     * until one is found and keeps its last value otherwise.
     */
    private BigDecimal totalPrice;
    
    @FXML
    private Text txtRequestedInterval;
    @FXML
    private AsqComboBoxValueControl<Interval> comboRequestedInterval;
    @FXML
    private Text txtRecommendedInterval;
    @FXML
    private Text txtServicePerson;
    @FXML
    private Text txtQty;
    @FXML
    private Text txtPrice;
    @FXML
    private Text txtUnitPrice;
    @FXML
    private TextField txtArtNumber;
    @FXML
    private ImageView includedPartsInfo;
    @FXML
    private TextField txtPartName;
    @FXML
    private ImageView imgWarn;
    @FXML
    private CheckBox checkOneTime;
    @FXML
    private CheckBox cbOptional;
    @FXML
    private Hyperlink resetIntervalLink;
    /**
     * Reset link shows only when this flag is true and the row is not read-only.
     */
    private BooleanProperty resetIntervalLinkProperty;
    /**
     * Combined with read-only, so the optional box is disabled if either is true.
     */
    private BooleanProperty cbOptionalDisableProperty;

    private User activeUser;
    /**
     * Placeholder text shown for a failed quantity calculation and for missing or hidden prices.
     */
    private String noPrice;
    /**
     * Holds the listeners registered in initialize so disposeReferences can drop them together.
     */
    private WeakAdapter weak;

    public CoolingPartEditRow(AbstractPartsConsumablesTab parent) {
        this.parent = parent;
        if (parent != null) {
            readOnlyProperty().bind(parent.readOnlyProperty());
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Clears every text and hides the combo box, the warning image and the optional box until
        // setDetails and toggleEdit show them.
        super.initialize(url, rb);

        activeUser = UserSession.getInstance().getActiveUser();
        noPrice = resourceBundle.getString("label.noPrice");
        txtRecommendedInterval.setText("");
        txtServicePerson.setText("");
        txtArtNumber.setText("");
        txtPartName.setText("");
        txtQty.setText("");
        txtPrice.setText("");
        txtUnitPrice.setText("");
        txtRequestedInterval.setText("");
        comboRequestedInterval.setVisible(false);
        imgWarn.setVisible(false);
        checkOneTime.setDisable(true);
        cbOptional.setVisible(false);
        currencyName = Utils.getActiveCurrencyName();
        totalPrice = BigDecimal.ZERO;
        resetIntervalLinkProperty = new SimpleBooleanProperty(this, "resetIntervalLinkProperty", false);
        resetIntervalLink.visibleProperty().bind(readOnlyProperty().not().and(resetIntervalLinkProperty));
        cbOptionalDisableProperty = new SimpleBooleanProperty(this, "cbOptionalDisableProperty", false);
        cbOptional.disableProperty().bind(readOnlyProperty().or(cbOptionalDisableProperty));

        weak = new WeakAdapter();

        // Only refreshes the warning mark; the chosen interval reaches the model later, in
        // update().
        weak.addChangeListener(comboRequestedInterval.selectedItemProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                dataChanged = true;
                showWarn(newValue);
            }
        });

        // Writes to the model at once and rebuilds the recommended interval, because its asterisk
        // and tooltip depend on the requested one-time flag.
        weak.addChangeListener(checkOneTime.selectedProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                dataChanged = true;
                sfc.setRequestedOneTime(newValue);
                fillRecommendedInterval();
            }
        });

        // Saves right away through the parent, disabling its perform-adjustments button first if
        // it is not already disabled.
        weak.addChangeListener(cbOptional.selectedProperty(), (observable, oldValue, newValue) -> {
            if (!valuesSetProgrammatically) {
                dataChanged = true;
                sfc.setRequestedOptional(newValue);
                if (!parent.isDisableBtnPerformAdjustments()) {
                    parent.disableBtnPerformAdjustments(true);
                }
                parent.saveAndRun(null);
            }
        });

        AsqTooltipControl excludedWarning = new AsqTooltipControl(resourceBundle.getString("PartEditRow.excludedWarning.text"));
        AsqTooltipControl.install(imgWarn, excludedWarning);
    }

    @Override
    public String getSceneFile() {
        return "fxml/cooling/partEditRow.fxml";
    }
    
    @Override
    public boolean isPersisted() {
        return !dataChanged;
    }
    
    @Override
    public Text getTxtPrice() {
        return txtPrice;
    }

    /**
     * Needs the controls created by initialize and a model with a service task.
     */
    public void setDetails(SfcModel sfc) {
        this.sfc = sfc;
        fillDetails();
    }

    private void fillDetails() {

        dataChanged = false;
        // Raised before any control is set, so the combo and check-box changes below do not fire
        // the user-edit paths.
        valuesSetProgrammatically = true;

        fillRecommendedInterval();

        ServiceTask serviceTask = sfc.getServiceTask();

        if (!Utils.isTranslationEmpty(serviceTask.getServicePerson())) {
            txtServicePerson.setText(serviceTask.getServicePerson().getName());
        }

        Integer replacementInterval = sfc.getRequestedServiceInterval();

        // Built even when the interval or unit is null; Interval.toString turns a null or zero
        // value into an empty text.
        Interval newInterval = new Interval(replacementInterval, sfc.getRequestedFrequencyUnit());
        txtRequestedInterval.setText(newInterval.toString());

        comboRequestedInterval.setSelectedItem(newInterval);

        showWarn(newInterval);

        if (sfc.hasPart()) {
            Part part = sfc.getPart();
            txtArtNumber.setText(part.getPartArticleNumber());

            if (!Utils.isTranslationEmpty(part)) {
                txtPartName.setText(part.getName());
            }

            // The included-parts tooltip is installed only when the part has child parts.
            if (!part.getChildren().isEmpty()) {
                AsqTooltipControl includedPartsTooltip = new AsqTooltipControl(getIncludedPartsTooltip(part), true);
                AsqTooltipControl.install(includedPartsInfo, includedPartsTooltip);

                includedPartsInfo.setVisible(true);
            }

            fillTableRow();
        }

        checkOneTime.setSelected(sfc.isRequestedOneTime());
        resetIntervalLinkProperty.setValue(showResetIntervalLink());
        // The optional box is shown and enabled only for optional tasks.
        boolean optional = sfc.isOptional();
        cbOptional.setVisible(optional);
        cbOptionalDisableProperty.set(!optional);

        valuesSetProgrammatically = false;
    }

    private void fillRecommendedInterval() {
        // Builds texts such as "12 months" for frequency 12 with a unit named "Months", or "-"
        // when no frequency is set.
        StringBuilder sbRecommendedInterval = new StringBuilder(24);
        Integer interval;
        String frequencyUnits;

        if (sfc.getFrequency() != null) {
            interval = sfc.getFrequency();
            sbRecommendedInterval.append(interval.toString());

            FrequencyUnit frequencyUnit = sfc.getFrequencyUnit();
            if (frequencyUnit != null) {
                frequencyUnits = frequencyUnit.getName().toLowerCase();
                sbRecommendedInterval.append(' ').append(frequencyUnits);
            } else {
                frequencyUnits = "";
            }
        } else {
            interval = 0;
            frequencyUnits = "";
            sbRecommendedInterval.append("-");
        }

        // Adds an asterisk, giving "12 months*", and a tooltip whose message gets "12" and
        // "months"; with no frequency the arguments are "0" and "".
        if (sfc.isOneTime() || sfc.isRequestedOneTime()) {
            // append an asterisk to the recommended interval
            sbRecommendedInterval.append("*");

            // format the message
            String message = MessageFormat.format(resourceBundle.getString("PartEditRow.oneTime.warning.text"),
                interval.toString(), frequencyUnits);

            // and create a tooltip for it
            AsqTooltipControl warningOneTime = new AsqTooltipControl(message);
            AsqTooltipControl.install(txtRecommendedInterval, warningOneTime);
        } else {
            // Removes a tooltip left from an earlier call, since this is rerun whenever the
            // one-time box changes.
            AsqTooltipControl.uninstall(txtRecommendedInterval);
        }

        txtRecommendedInterval.setText(sbRecommendedInterval.toString());
    }

    @Override
    public void toggleEdit(boolean enable) {
        log.debug("toggleEdit {}", enable);
        txtRequestedInterval.setVisible(!enable);
        comboRequestedInterval.setVisible(enable);
        checkOneTime.setDisable(!enable);
        resetIntervalLinkProperty.setValue(!enable);

        if (enable) {
            valuesSetProgrammatically = true;
            // Fixed choices: 6 to 48 months in steps of 6, then -1, which is shown as excluded,
            // and 0, which is shown as blank.
            ObservableList<Interval> intervals = FXCollections.observableList(new ArrayList<Interval>());
            FrequencyUnit monthUnit = FrequencyUnits.getInstance().getMonthUnit();
            intervals.add(new Interval(Integer.valueOf(6), monthUnit));
            intervals.add(new Interval(Integer.valueOf(12), monthUnit));
            intervals.add(new Interval(Integer.valueOf(18), monthUnit));
            intervals.add(new Interval(Integer.valueOf(24), monthUnit));
            intervals.add(new Interval(Integer.valueOf(30), monthUnit));
            intervals.add(new Interval(Integer.valueOf(36), monthUnit));
            intervals.add(new Interval(Integer.valueOf(42), monthUnit));
            intervals.add(new Interval(Integer.valueOf(48), monthUnit));

            intervals.add(new Interval(Integer.valueOf(-1), null));
            intervals.add(new Interval(Integer.valueOf(0), null));
            comboRequestedInterval.setItems(intervals);

            // Cleared first, so a requested interval that matches no choice, such as 10 months,
            // leaves the combo without a selection.
            comboRequestedInterval.select(null);
            Integer newInterval = sfc.getRequestedServiceInterval();
            FrequencyUnit newFrequencyUnit = sfc.getRequestedFrequencyUnit();

            // With both a value and a unit, the match is on value and unit id; with only a value,
            // on value alone, so a requested -1 with no unit selects the excluded entry.
            if (newInterval != null && newFrequencyUnit != null) {
                for (Interval interval : intervals) {
                    if ((interval.getValue().compareTo(newInterval) == 0)
                        && (interval.getFrequencyUnit().getId().compareTo(newFrequencyUnit.getId()) == 0)) {
                        comboRequestedInterval.select(interval);
                        break;
                    }
                }            
            } else if (newInterval != null) {
                for (Interval interval : intervals) {
                    if (interval.getValue().compareTo(newInterval) == 0) {
                        comboRequestedInterval.select(interval);
                        break;
                    }
                }
            }
            valuesSetProgrammatically = false;
        } else {
            // Leaving edit mode rebuilds the text and the reset link from the model, which
            // update() may have changed.
            Interval newInterval = new Interval(sfc.getRequestedServiceInterval(), sfc.getRequestedFrequencyUnit());
            txtRequestedInterval.setText(newInterval.toString());
            resetIntervalLinkProperty.setValue(showResetIntervalLink());
            showWarn(newInterval);
        }

        // The optional box stays disabled while the row is in edit mode.
        cbOptionalDisableProperty.set(enable);
    }

    @Override
    public void update() {
        Interval interval = comboRequestedInterval.getSelectedItem();

        // update the ASQ object
        if (interval != null) {
            // No selection, or an entry with a null value, stores 0 with no unit, the same as
            // choosing the blank entry.
            if (interval.getValue() != null) {
                sfc.setRequestedServiceInterval(interval.getValue());
                sfc.setRequestedFrequencyUnit(interval.getFrequencyUnit());
            } else {
                sfc.setRequestedServiceInterval(0);
                sfc.setRequestedFrequencyUnit(null);
            }
        } else {
            sfc.setRequestedServiceInterval(0);
            sfc.setRequestedFrequencyUnit(null);
        }

        dataChanged = false;

        QuotationModel quotation = sfc.getAsset().getQuotation();
        quotation.addModifiedSfc(sfc);
    }

    private void showWarn(Interval interval) {
        // -1 always shows the excluded warning installed in initialize, and 0 or null hides it.
        if (interval != null && interval.getValue() != null) {
            switch (interval.getValue()) {
            case -1:
                // show "Excluded" interval warning
                imgWarn.setVisible(true);
                break;
            case 0:
                // show nothing
                imgWarn.setVisible(false);
                break;
            default:
                // show a warning mark if the interval is greater than the recommended interval
                int requestedDays = FrequencyUnits.getInstance().getIntervalDays(interval.getValue(),
                    interval.getFrequencyUnit());
                int recommendedDays = FrequencyUnits.getInstance().getIntervalDays(sfc.getFrequency(),
                    sfc.getFrequencyUnit());

                imgWarn.setVisible(requestedDays > recommendedDays);
                break;
            }
        } else {
            imgWarn.setVisible(false);
        }
    }

    @Override
    public void refresh() {
        // fillTableRow reads the part directly, so it is skipped for tasks without one.
        if (sfc.hasPart()) {
            fillTableRow();
        }
    }

    private void fillTableRow() {
        Part part = sfc.getPart();
        log.debug("Replacement part = {}", part.getName());

        QuotationModel quotation = sfc.getAsset().getQuotation();
        
        Price unitPrice = quotation.getPartPrice(part.getPartId());
        // set the currency name from the price's currency, if any
        if (unitPrice != null && !Utils.isTranslationEmpty(unitPrice.getCurrency())) {
            currencyName = unitPrice.getCurrency().getCurrencySymbol() != null ? unitPrice.getCurrency()
                .getCurrencySymbol() : unitPrice.getCurrency().getIsoCodeAlpha();
        }

        QuotationCalculator calculator = quotation.getCalculator();
        // Cleared first so errors from an earlier calculation do not make this quantity look
        // failed.
        calculator.getResult().clear();
        // An optional task the user has not chosen counts zero parts; otherwise the calculator
        // gives the quantity.
        BigDecimal partQuantity = sfc.isOptional() && !sfc.isRequestedOptional() ? BigDecimal.ZERO : calculator.calculatePartQuantity(sfc);
        if (calculator.getResult().isErrorsFound()) {
            txtQty.setText(noPrice);
        } else {
            // Rounded up to whole parts, so 2.3 becomes 3.
            partQuantity = partQuantity.setScale(0, RoundingMode.UP);
            txtQty.setText(StringUtils.convertBigDecimal(partQuantity, 0));
        }

        // Both prices fall back to the placeholder and stay that way for users who are only
        // service technicians.
        txtUnitPrice.setText(noPrice);
        txtPrice.setText(noPrice);

        if (!activeUser.isServiceTechnicianOnly()) {

            if (unitPrice != null && unitPrice.getPriceValue() != null) {
                txtUnitPrice.setText(StringUtils.convertCurrency(unitPrice.getPriceValue()) + " " + currencyName);
                // For example, a unit price of 12.50 and a quantity of 3 give 37.50, calculated
                // with 16-digit decimal precision.
                totalPrice = unitPrice.getPriceValue().multiply(partQuantity, MathContext.DECIMAL64);
                txtPrice.setText(StringUtils.convertCurrency(totalPrice) + " " + currencyName);
            }
        }

        cbOptional.setSelected(sfc.isOptional() && sfc.isRequestedOptional());
    }

    @Override
    public boolean hasProblems() {
        // False while no model has been set.
        if (sfc == null) {
            return false;
        }
        return sfc.hasProblems();
    }

    @Override
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    @Override
    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disposeReferences() {
        // Drops the listeners added in initialize.
        weak.dispose();
    }

    @FXML
    protected void resetIntervalAction(ActionEvent event) {

        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        if (applicationService.showConfirmDialogWithCustomOK(
            ExtendedStringUtils.getConfirmDialogMessage(resourceBundle, sfc), resourceBundle.getString("common.yes.btn"))) {

            sfc.setRequestedOneTime(false);

            // The combo listener runs here unguarded; it passes null to showWarn, which hides the
            // warning.
            comboRequestedInterval.setSelectedItem(null);
            txtRequestedInterval.setText("");
            // reset one time button
            checkOneTime.setSelected(false);
            resetIntervalLinkProperty.setValue(false);
            // hide the warning sign if it's there
            imgWarn.setVisible(false);
            dataChanged = true;
            parent.disableBtnPerformAdjustments(true);
            parent.saveAndRun(null);
        }
    }

    /**
     * Checks whether the asset interval has been modified (excluded or overridden) or has the oneTimeOverride flag set
     *
     * @return true if the interval has been modified (excluded or overridden) or has the oneTimeOverride flag set, false - otherwise
     */
    private boolean showResetIntervalLink() {
        return sfc.isIntervalOverridden() || sfc.isIntervalExcluded() || sfc.isRequestedOneTime();
    }

    @EqualsAndHashCode
    class Interval {

        @Getter
        private final Integer value;
        @Getter
        private final FrequencyUnit frequencyUnit;

        public Interval(Integer value, FrequencyUnit frequencyUnit) {
            this.value = value;
            this.frequencyUnit = frequencyUnit;
        }

        @Override
        public String toString() {
            String result;
            if (value == null) {
                result = "";
            } else {
                switch (value) {
                case -1:
                    result = resourceBundle.getString("PartEditRow.excluded.text");
                    break;
                case 0:
                    result = "";
                    break;
                default:
                    StringBuilder sb = new StringBuilder();
                    if (frequencyUnit != null) {
                        sb.append(value).append(' ').append(frequencyUnit.getName().toLowerCase());
                    } else {
                        sb.append(value);
                    }
                    result = sb.toString();
                }
            }
            return result;
        }
    }

}
