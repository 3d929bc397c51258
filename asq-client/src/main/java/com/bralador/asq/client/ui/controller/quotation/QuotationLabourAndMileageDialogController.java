/*
 * Builds and runs the dialog where a quotation's labour time per visit type and its travel cost
 * and distance are edited and then saved. beforeShow reads the quotation and its calculator and
 * fills the two visit-count maps. It then builds one row per visit type plus a disabled total row,
 * and only after that attaches the change listeners. Each row shows the editable labour time, the
 * labour multiplied by that type's visit count in an inner text field, and the mileage cost in its
 * measurement-unit slot. Any edit recomputes the affected rows and the total, and Save writes the
 * values back to the quotation before saving it on a background thread.
 */
package com.bralador.asq.client.ui.controller.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationCalculator;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.QuotationLabourAndMileageDialogService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.component.AsqLabelControl;
import com.bralador.asq.client.ui.component.AsqTextField;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.client.ui.controller.SystemEditControl;
import com.bralador.asq.client.ui.dialog.QuotationLabourAndMileageDialog;
import com.bralador.asq.client.ui.task.SaveQuotationTask;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Controller for {@link QuotationLabourAndMileageDialog}
 */
public class QuotationLabourAndMileageDialogController extends AbstractController {

    /**
     * Number of the first element in the list
     */
    public static final int FIRST_ELEMENT_IN_LIST = 0;

    /**
     * Initial text of the VMS count field; beforeShow replaces it with the number of VMS instances
     * for voluntary quotations.
     */
    public static final String DEFAULT_COUNT_SYSTEM = "1";

    /**
     * Text written back into a field the user clears, and the text parsed when no row matches a
     * requested visit type id.
     */
    public static final String DEFAULT_VALUE_FIELD = "0";

    /**
     * Default Id for field of labour detail and travel cost
     */
    private static final String DEFAULT_ASQ_TEXT_FIELD_ID = "labourTime";

    /**
     * Default visit frequency for total field labour detail and travel cost
     */
    private static final Long DEFAULT_VISIT_FREQUENCY = null;

    /**
     * Name of total column labour detail and mileage cost table
     */
    private static final String NAME_TOTAL_FIELD = "Total";

    /**
     * Name of key's month for label labour detail and mileage cost table
     */
    private static final String NAME_MONTH = "month";

    /**
     * Name of key's hour for label labour detail and mileage cost table
     */
    private static final String NAME_HOUR = "h";

    /**
     * CSS Class for labour and milleage diff from other visit
     */
    private static final String STYLE_CLASS_FOR_PANE = "milking-edit-caption-text";

    /**
     * Insets for text field of labour detail and mileage cost table
     */
    private static final Insets INSETS_FOR_TEXT_FIELD = new Insets(0, 150, 0, 0);

    /**
     * Layout sizes for the generated rows: the maximum row width, unit margin, editor width,
     * editor margin and the height of the no-data pane.
     */
    private static final double MAX_WIDTH = 500;

    private static final double UNIT_MARGIN = 40;

    private static final double EDIT_WIDTH = 60;

    /**
     * Maximum height of the inner read-only text field that shows labour multiplied by the visit
     * count.
     */
    private static final double MAX_HEIGHT = 23;

    private static final double MAX_HEIGHT_EMPTY_AREA = 75;

    /**
     * Left margin of the editable part of each generated row.
     */
    private static final double EDIT_MARGIN = 280.0;

    /**
     * Max length for input in a text field
     */
    private static final int MAX_LENGTH = 7;

    /**
     * Default pref height of labelControl.
     */
    private static final double DEFAULT_PREF_HEIGHT_FIELD = 35;

    /**
     * Minimum value of the number of visits in hours
     */
    private static final int MIN_VISIT_FREQUENCY_IN_HOUR = 1000;

    /**
     * map with visit type id to count visits in quotation
     */
    private final Map<Long, BigDecimal> countVisits = new HashMap<>();

    /**
     * map with visit type id to max count visits on vms
     */
    private final Map<Long, BigDecimal> maxCountVisitsVms = new HashMap<>();

    /**
     * Shown with indeterminate progress while a save task runs, and hidden again in the task's
     * finalizeTask.
     */
    @FXML
    protected ProgressIndicator progressIndicator;

    @FXML
    private StackPane rootPane;

    @FXML
    private StackPane workAreaPane;

    @FXML
    private Button btnSave;

    @FXML
    private Button btnCancel;

    @FXML
    private AsqTextFieldControl countOfVMS;

    @FXML
    private AsqTextFieldControl travelCost;

    @FXML
    private AsqTextFieldControl travelDistance;

    @FXML
    private VBox visitsView;

    @FXML
    private AsqLabelControl serviceVisitTitle;

    /**
     * Looked up from ApplicationContext in initialize; used here only for the cancel confirmation.
     */
    private ApplicationService applicationService;

    /**
     * Supplies the summing and multiplication used for the total row and for the per-row
     * labour-by-count value.
     */
    private QuotationLabourAndMileageDialogService labourAndMileageDialogService;
    /**
     * Pane that is refreshed after a successful save.
     */
    private SystemEditControl parent;

    /**
     * The quotation
     */
    private QuotationModel quotation;

    /**
     * Source of the grouped visit models, the visit counts, the existing labour-time entities and
     * the mileage cost formula.
     */
    private QuotationCalculator calculator;

    /**
     * Registers every text-property listener in this dialog.
     */
    private WeakAdapter weak;

    /**
     * One row per visit type, sorted by visit type id; each row's id is its visit type id as text,
     * which the Long.parseLong calls below rely on.
     */
    private List<AsqTextFieldControl> labourDetailTravelCostFields;

    /**
     * Summary row; it has no id and is kept out of labourDetailTravelCostFields, so the per-row
     * update code never parses its id.
     */
    private AsqTextFieldControl totalLabourDetailTravelCostField;

    /**
     * Runs before any quotation is known, so it only sets up the pieces that need no quotation
     * data: services, the default VMS count, the travel fields and the title.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        weak = WeakAdapter.instantiate(weak);
        applicationService = ApplicationContext.getBean(ApplicationService.class);
        labourAndMileageDialogService = ApplicationContext.getBean(QuotationLabourAndMileageDialogService.class);

        countOfVMS.setText(DEFAULT_COUNT_SYSTEM);

        initTravelCostField();
        initTravelDistanceField();

        setStyleClassForPane(serviceVisitTitle);
        serviceVisitTitle.setValue(MessageFormat.format(
                resourceBundle.getString("quotationLabourAndMileageDialogController.visitTable.column.mileageCost"),
                Utils.getActiveCurrencyName()));
    }

    /**
     * The steps run in a fixed order. quotation, calculator and both count maps must be set before
     * initVisitFields, because building a row already computes mileage and labour-by-count from
     * them. The travel texts are set before any listener exists, so their listener cannot call
     * updateVisitFields while the row list is still null.
     */
    @Override
    public void beforeShow() {
        QuotationLabourAndMileageDialog currentStage = (QuotationLabourAndMileageDialog) getStage();

        quotation = currentStage.getQuotation();
        calculator = quotation.getCalculator();
        parent = currentStage.getParentPane();

        travelCost.setText(StringUtils.convertCurrency(quotation.getLaborTravelCost()));
        travelDistance.setText(StringUtils.convertCurrency(quotation.getLaborTravelDistance()));

        // For voluntary quotations the VMS count is shown, and mileage later uses the maximum VMS
        // visit count per type instead of the plain visit count.
        if (quotation.isVoluntary()) {
            countOfVMS.setText(String.valueOf(quotation.getVmsInstances().size()));
            countOfVMS.setVisible(true);
            maxCountVisitsVms.putAll(calculator.getGroupMaxCountVmsVisits());
            serviceVisitTitle.setMeasurementUnit(resourceBundle.getString(
                    "quotationLabourAndMileageDialogController.visitTable.column.labourVms"));
        }

        countVisits.putAll(calculator.getGroupCountVisits());

        // Listeners are attached only after the rows get their initial text, so building the rows
        // triggers no recalculation.
        initVisitFields();
        labourDetailTravelCostFields.forEach(this::initVisitsChangeListener);
        initChangeListener(travelCost);
        initChangeListener(travelDistance);
        initWorkArea(labourDetailTravelCostFields.size());
    }

    /**
     * Closes only when the user confirms; nothing is written to the quotation here, because values
     * are copied back only in handleSaveAction.
     */
    @FXML
    protected void handleCancelAction(ActionEvent event) {
        if (applicationService.showConfirmDialog(
                resourceBundle.getString("quotationLabourAndMileageDialogController.confirm.cancelChanges"))) {
            getStage().close();
        }
    }

    /**
     * Copies the row labour times and both travel values into the quotation first, so the save
     * task works on the edited quotation.
     */
    @FXML
    protected void handleSaveAction(ActionEvent event) {
        updateVisitTypeLabourTime();
        quotation.setLaborTravelCost(StringUtils.parseBigDecimal(travelCost.getText()));
        quotation.setLaborTravelDistance(StringUtils.parseBigDecimal(travelDistance.getText()));

        saveQuotation();
    }

    /**
     * The task runs on a new thread. Both buttons stay disabled until finalizeTask re-enables
     * them, which stops a second save or a cancel while one is running. On success the parent pane
     * is refreshed and the dialog is closed.
     */
    private void saveQuotation() {
        SaveQuotationTask task = new SaveQuotationTask("saving quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                parent.refreshPane();
                getStage().close();
            }

            @Override
            protected void finalizeTask() {
                disableButtons(false);
                progressIndicator.setVisible(false);
            }
        };

        // A negative progress makes the JavaFX ProgressIndicator indeterminate.
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(true);
        disableButtons(true);

        task.setQuotationModelCriteria(quotation);
        new Thread(task).start();
    }

    private void disableButtons(boolean disable) {
        btnCancel.setDisable(disable);
        btnSave.setDisable(disable);
    }

    /**
     * Initializes fields for travel cost field of Labour details and mileage cost table
     */
    private void initTravelCostField() {
        travelCost.setCaption(MessageFormat.format(
                resourceBundle.getString("quotationLabourAndMileageDialogController.label.travelCost"),
                Utils.getMeasurementUnit()));
        travelCost.setMeasurementUnit(Utils.getActiveCurrencyName());
        // Accepts digits with an optional dot or comma and at most two decimals, for example "40",
        // "12.5", ".25" or "3,75"; the same pattern is used for distance and for every labour row.
        travelCost.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
    }

    /**
     * Initializes fields for travel distance field of Labour details and mileage cost table
     */
    private void initTravelDistanceField() {
        travelDistance.setCaption(MessageFormat.format(
                resourceBundle.getString("quotationLabourAndMileageDialogController.label.distance"),
                Utils.getMeasurementUnit()));
        travelDistance.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
    }

    /**
     * Initializes the area of Labour details and mileage cost window depending on the count of visits
     */
    private void initWorkArea(Integer countFields) {

        // With no visit types the title and total row are hidden and the list area is replaced by
        // a centred no-data message.
        if (countFields == 0) {
            serviceVisitTitle.setVisible(false);
            totalLabourDetailTravelCostField.setVisible(false);
            Label label = new Label(
                    resourceBundle.getString("quotationLabourAndMileageDialogController.visitTable.noData"));
            StackPane stackPane = new StackPane(label);
            StackPane.setAlignment(label, Pos.CENTER);
            stackPane.setPrefSize(MAX_WIDTH, MAX_HEIGHT_EMPTY_AREA);
            visitsView.getChildren().clear();
            visitsView.getChildren().add(stackPane);
        }

        // Each row adds 35 to the preferred heights, so three rows add 105; with zero rows the
        // heights stay unchanged.
        rootPane.setPrefHeight(rootPane.getPrefHeight() + countFields * DEFAULT_PREF_HEIGHT_FIELD);
        workAreaPane.setPrefHeight(workAreaPane.getPrefHeight() + countFields * DEFAULT_PREF_HEIGHT_FIELD);
    }

    /**
     * Adds the style class {@link #STYLE_CLASS_FOR_PANE} to every child of the given pane
     *
     * @param serviceVisitTitle StackPane for initialization given title
     */
    private void setStyleClassForPane(StackPane serviceVisitTitle) {
        // Used for the title and for the total row so both get the caption styling.
        serviceVisitTitle.getChildren()
                .forEach(text -> text.getStyleClass().add(STYLE_CLASS_FOR_PANE));
    }

    /**
     * Initializes the labour details and mileage cost fields
     */
    private void initVisitFields() {
        // Groups are sorted by visit type id so rows appear in a stable order. Each row's mileage
        // and labour-by-count values are filled only after the whole list exists, because
        // updateAsqTextFieldControl looks the row up in that list.
        labourDetailTravelCostFields = calculator.getGroupVisitModels().entrySet().stream()
                .sorted(Comparator.comparingLong(Map.Entry::getKey))
                .map(this::initVisitField)
                .collect(Collectors.toList());

        labourDetailTravelCostFields.forEach(this::updateAsqTextFieldControl);

        visitsView.getChildren().addAll(labourDetailTravelCostFields);
        initTotalVisitField();
    }

    /**
     * Initializes the labour details and mileage cost field
     */
    private AsqTextFieldControl initVisitField(Map.Entry<Long, List<VisitModel>> entry) {
        // A row starts with the largest labour time among the group's visits, counting null as
        // zero; for example 1.5, null and 2 give 2.00.
        BigDecimal labourTime = entry.getValue().stream()
                .map(VisitModel::getVisitLaborTime)
                .map(laborTime -> laborTime != null ? laborTime : BigDecimal.ZERO)
                .max(Comparator.naturalOrder())
                .orElse(BigDecimal.ZERO);

        Long visitTypeId = entry.getKey();
        VisitType visitType = entry.getValue().get(FIRST_ELEMENT_IN_LIST).getVisitType();
        Integer visitFrequency = visitType.getVisitFrequency();
        String typeName;

        // For milking quotations a frequency below 1000 is treated as months and converted to
        // hours by Utils, so 2000 becomes the caption "2000h". Voluntary milking quotations show
        // the visit type name instead. Other quotations show the frequency followed by "month",
        // for example "6 month".
        if (quotation instanceof MilkingQuotation) {
            Integer visitFrequencyBySystem =
                    visitFrequency < MIN_VISIT_FREQUENCY_IN_HOUR ? Utils.convertFrequencyMonthsToHours(
                            visitFrequency) : visitFrequency;

            typeName =
                    quotation.isVoluntary() ? visitType.getName() : visitFrequencyBySystem + NAME_HOUR;
        } else {
            typeName = visitFrequency + " " + NAME_MONTH;
        }

        return initAsqTextFieldControl(visitTypeId, typeName, labourTime);
    }

    /**
     * Each row's visit type id is parsed from the row id. An existing labour-time entity for that
     * type is updated in place; otherwise a new entry is added to the quotation. Row ids come from
     * distinct group keys, so toMap meets no duplicate keys.
     */
    private void updateVisitTypeLabourTime() {
        Map<Long, MaintenanceVisitTypeLabourTime> visitTypeLabourTimes =
                calculator.getVisitTypeLabourTimeGroupByVisitType();

        Map<Long, BigDecimal> visitTypeLabourTimeMap = labourDetailTravelCostFields.stream()
                .collect(Collectors.toMap(
                        textFieldControl -> Long.parseLong(textFieldControl.getId()),
                        textFieldControl -> StringUtils.parseBigDecimal(textFieldControl.getText())));

        visitTypeLabourTimeMap.forEach((visitTypeId, labourTime) -> {
            if (visitTypeLabourTimes.containsKey(visitTypeId)) {
                MaintenanceVisitTypeLabourTime visitTypeLabourTime = visitTypeLabourTimes.get(visitTypeId);
                visitTypeLabourTime.setVisitTypeLaborTime(labourTime);
            } else {
                quotation.addMaintenanceVisitTypeLabourTime(visitTypeId, labourTime);
            }
        });
    }

    /**
     * The total row's own text is the sum of row labour times, its inner field is the sum of
     * labour-by-count values, and its unit slot is the sum of mileage costs. It is disabled so
     * none of these can be edited.
     */
    private void initTotalVisitField() {
        BigDecimal totalLabourTime = getTotalLabourTime();
        totalLabourDetailTravelCostField = initAsqTextFieldControl(
                DEFAULT_VISIT_FREQUENCY, NAME_TOTAL_FIELD, totalLabourTime);

        totalLabourDetailTravelCostField.setDisable(true);
        updateTotalVisitField();
        setStyleClassForPane(totalLabourDetailTravelCostField);
        visitsView.getChildren().add(totalLabourDetailTravelCostField);
    }

    private void updateTotalVisitField() {
        // All three totals are recomputed from the rows' current texts, so this must run after
        // those rows have been updated.
        totalLabourDetailTravelCostField.setText(StringUtils.convertBigDecimal(getTotalLabourTime(), 2));
        getTextField(totalLabourDetailTravelCostField)
                .setText(StringUtils.convertBigDecimal(getTotalLabourTimeByCountSystems(), 2));
        totalLabourDetailTravelCostField
                .setMeasurementUnit(StringUtils.convertBigDecimal(getTotalMileageCost(), 2));
    }

    private BigDecimal getTotalLabourTime() {
        List<BigDecimal> labourTimes = labourDetailTravelCostFields.stream()
                .map(labourDetailTravelCostField -> StringUtils.parseBigDecimal(labourDetailTravelCostField.getText()))
                .collect(Collectors.toList());

        return calculateTotalField(labourTimes);
    }

    private BigDecimal getTotalLabourTimeByCountSystems() {
        List<BigDecimal> labourTimesByCountSystems = labourDetailTravelCostFields.stream()
                .map(labourDetailTravelCostField ->
                     StringUtils.parseBigDecimal(getTextField(labourDetailTravelCostField).getText()))
                     .collect(Collectors.toList());

        return calculateTotalField(labourTimesByCountSystems);
    }

    /**
     * Mileage costs are read back from each row's measurement unit, where
     * updateAsqTextFieldControl stored them as two-decimal text.
     */
    private BigDecimal getTotalMileageCost() {
        List<BigDecimal> mileageCosts = labourDetailTravelCostFields.stream()
                .map(labourDetailTravelCostField -> StringUtils.parseBigDecimal(labourDetailTravelCostField.getMeasurementUnit()))
                .collect(Collectors.toList());

        return calculateTotalField(mileageCosts);
    }

    /**
     * Created AsqTextFieldControl element
     */
    private AsqTextFieldControl initAsqTextFieldControl(Long visitTypeId, String typeName, BigDecimal labourTime) {
        AsqTextFieldControl textFieldControl = new AsqTextFieldControl();
        if (visitTypeId != null) {
            textFieldControl.setId(visitTypeId.toString());
        }
        textFieldControl.setMaxWidth(MAX_WIDTH);
        textFieldControl.setMaxLength(MAX_LENGTH);
        textFieldControl.setEditWidth(EDIT_WIDTH);
        textFieldControl.setEditMargin(EDIT_MARGIN);
        textFieldControl.setShowUnit(true);
        textFieldControl.setUnitMargin(UNIT_MARGIN);
        textFieldControl.setFormat("([0-9]+\\.[0-9]{0,2})|([0-9]*\\.[0-9]{1,2})|([0-9]+\\,[0-9]{0,2})|([0-9]*\\,[0-9]{1,2})|([0-9]+)");
        textFieldControl.setEditAlignment(Pos.BOTTOM_RIGHT);
        textFieldControl.setCaption(typeName);
        textFieldControl.getChildren().add(initAsqTextField());
        textFieldControl.setText(StringUtils.convertBigDecimal(labourTime, 2));

        return textFieldControl;
    }

    /**
     * The inner field gets the fixed id "labourTime", which getTextField uses to find it again; it
     * is disabled because its value is computed.
     */
    private AsqTextField initAsqTextField() {
        AsqTextField textField = new AsqTextField();
        textField.setId(DEFAULT_ASQ_TEXT_FIELD_ID);
        textField.setDisable(true);
        textField.setMaxWidth(EDIT_WIDTH);
        textField.setMaxHeight(MAX_HEIGHT);
        textField.setAlignment(Pos.CENTER_RIGHT);
        StackPane.setAlignment(textField, Pos.CENTER_RIGHT);
        StackPane.setMargin(textField, INSETS_FOR_TEXT_FIELD);

        return textField;
    }

    /**
     * Updates the field value in a column labour detail and mileage cost table depending on the {@link QuotationLabourAndMileageDialogController#travelCost} and {@link QuotationLabourAndMileageDialogController#travelDistance} fields
     */
    private void updateAsqTextFieldControl(AsqTextFieldControl textFieldControl) {
        BigDecimal labourTime = getLaborTimeByLabourDetailTravelCostField(textFieldControl.getId());
        Long visitTypeId = Long.parseLong(textFieldControl.getId());
        String mileageCost = StringUtils.convertBigDecimal(calculateMileageCostColumn(labourTime, visitTypeId), 2);

        textFieldControl.setMeasurementUnit(mileageCost);

        updateAsqTextField(textFieldControl, labourTime);
    }

    private void updateAsqTextField(AsqTextFieldControl textFieldControl, BigDecimal labourTime) {
        Long visitTypeId = Long.parseLong(textFieldControl.getId());
        String convertedLabourTime = StringUtils.convertBigDecimal(
                calculateTotalLabourByVisitColumn(labourTime, visitTypeId), 2);
        getTextField(textFieldControl).setText(convertedLabourTime);
    }

    /**
     * Returns the first child whose id is "labourTime", which is the inner field that
     * initAsqTextFieldControl added.
     */
    private AsqTextField getTextField(AsqTextFieldControl textFieldControl) {
        return (AsqTextField) textFieldControl.getChildren()
                .filtered(node -> node.getId().equals(DEFAULT_ASQ_TEXT_FIELD_ID))
                .get(FIRST_ELEMENT_IN_LIST);
    }

    private void updateVisitFields() {
        labourDetailTravelCostFields
                .forEach(this::updateAsqTextFieldControl);
    }

    /**
     * Gets hour field of labour detail and mileage cost table
     */
    private BigDecimal getLaborTimeByLabourDetailTravelCostField(String visitTypeId) {
        String labourTimeField = DEFAULT_VALUE_FIELD;

        Optional<AsqTextFieldControl> asqTextFieldControl =
                labourDetailTravelCostFields.stream()
                        .filter(labourDetailTravelCost ->
                                labourDetailTravelCost.getId().equals(visitTypeId))
                        .findFirst();

        if (asqTextFieldControl.isPresent()) {
            labourTimeField = asqTextFieldControl.get().getText();
        }

        return StringUtils.parseBigDecimal(labourTimeField);
    }

    /**
     * Calculates the total field of labour detail and mileage cost table
     */
    private BigDecimal calculateTotalField(List<BigDecimal> totalFields) {
        return labourAndMileageDialogService.calculateTotalField(totalFields);
    }

    /**
     * Calculates the field for total column of labour detail and mileage cost table
     */
    private BigDecimal calculateTotalLabourByVisitColumn(BigDecimal labour, Long visitTypeId) {
        // A visit type missing from countVisits is passed on with a count of zero.
        BigDecimal countVisit = countVisits.get(visitTypeId);

        return labourAndMileageDialogService.calculateMultiplication(
                labour,
                countVisit != null ? countVisit : BigDecimal.ZERO);
    }

    /**
     * Counts field of mileage cost column of labour detail and mileage cost table
     */
    private BigDecimal calculateMileageCostColumn(BigDecimal labour, Long visitTypeId) {

        // Gives zero unless labour is positive and both travel fields have text. Spaces are
        // removed before parsing, and the visit count comes from the maximum VMS visits for
        // voluntary quotations or from the plain visit count (default zero) otherwise.
        if (labour.signum() > 0 &&
                !StringUtils.isEmpty(travelCost.getText()) && !StringUtils.isEmpty(travelDistance.getText())) {
            BigDecimal labourTravelCost = parseBigDecimalTrimSpaces(travelCost.getText());
            BigDecimal labourTravelDistance = parseBigDecimalTrimSpaces(travelDistance.getText());
            BigDecimal countVisit =
                    quotation.isVoluntary() ? maxCountVisitsVms.get(visitTypeId)
                            : countVisits.getOrDefault(visitTypeId, BigDecimal.ZERO);

            return calculator.calculateMileageCost(labour, labourTravelCost, labourTravelDistance,
                    countVisit);
        } else {
            return BigDecimal.ZERO;
        }
    }

    private BigDecimal parseBigDecimalTrimSpaces(String textField) {
        String textFieldWithoutSpaces = StringUtils.trimAllSpace(textField);
        return StringUtils.parseBigDecimal(textFieldWithoutSpaces);
    }

    /**
     * Init listener for labour and mileage fields
     */
    private void initVisitsChangeListener(AsqTextFieldControl textFieldControl) {
        // Reacts only when the previous text was not empty. A cleared row is reset to "0", and
        // then that row's derived values and the totals are recomputed.
        weak.addChangeListener(
                textFieldControl.textProperty(), (observableValue, oldValue, newValue) -> {
                    String oldText = oldValue;
                    String newText = newValue;

                    if (!oldText.isEmpty()) {
                        if (!StringUtils.isEmpty(newText)) {
                            textFieldControl.setText(newText);
                        } else if (StringUtils.isEmpty(newText)) {
                            textFieldControl.setText(DEFAULT_VALUE_FIELD);
                        } else {
                            textFieldControl.setText(oldText);
                        }

                        updateAsqTextFieldControl(textFieldControl);
                        updateTotalVisitField();
                    }
                });
    }

    /**
     * A change to travel cost or distance affects every row's mileage, so all rows are recomputed
     * before the totals. A cleared field is reset to "0".
     */
    private void initChangeListener(AsqTextFieldControl textFieldControl) {
        weak.addChangeListener(
                textFieldControl.textProperty(), (observableValue, oldValue, newValue) -> {
                    String oldText = oldValue;
                    String newText = newValue;

                    if (!StringUtils.isEmpty(newText)) {
                        textFieldControl.setText(newText);
                    } else if (StringUtils.isEmpty(newText)) {
                        textFieldControl.setText(DEFAULT_VALUE_FIELD);
                    } else {
                        textFieldControl.setText(oldText);
                    }

                    updateVisitFields();
                    updateTotalVisitField();
                });
    }
}
