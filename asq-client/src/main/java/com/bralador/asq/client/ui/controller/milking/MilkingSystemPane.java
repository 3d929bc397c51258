/*
 * Controller for one milking-system quotation in the workspace; it shows the system's labels and
 * parameter values and, when expanded, a maintenance calendar, an advisory-services calendar and
 * the groups pane. During initialization it loads the top system parameters with a database task,
 * and the success handler builds one ParamPane per parameter in a grid and then fills every label
 * from the MilkingQuotation returned by getObject(). initContainerEditControl loads the quotation
 * details and creates the two calendar panes, which point at each other and are stacked in
 * contentsPane. refresh, getWorkspaceHeight (when expanded) and switchToVmsMode use those panes
 * without a null check, so initContainerEditControl must run before them. The button pane follows
 * the read-only state, the user's role and the selected system type, and the consumables reports
 * run on a background thread after a quotation calculation.
 */
package com.bralador.asq.client.ui.controller.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.AgreedMaintenancePlanDialogModeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.report.DataSourceReport;
import com.bralador.asq.client.report.MilkingConsumablesDeliveryReport;
import com.bralador.asq.client.report.MilkingConsumablesReport;
import com.bralador.asq.client.report.VmsConsumablesDeliveryReport;
import com.bralador.asq.client.report.VmsConsumablesReport;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqButtonPane.BUTTON;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.ParamPane;
import com.bralador.asq.client.ui.controller.SystemControl;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.vms.VmsMaintenancePane;
import com.bralador.asq.client.ui.task.CalculateQuotationTask;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.QuotationParameterUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.VmsUtils;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadQuotationTopSystemParamsTask;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.utils.CollectionUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MilkingSystemPane extends AbstractSystemPane<MilkingQuotation> implements SystemControl {

    /**
     * Gap added after the maintenance pane and after the advisory pane when getWorkspaceHeight
     * stacks the expanded sections.
     */
    private static final int VERTICAL_SPACING = 3;

    @FXML
    protected StackPane maintenancePlanContainer;

    @FXML
    protected StackPane advisoryServicesCalendarContainer;

    /**
     * Written only by the success handler of the parameter load, so it stays unset until that task
     * finishes; fillParameterValues checks it before use.
     */
    private List<Param> systemParams;

    /**
     * Either a VmsMaintenancePane or a MilkingMaintenancePane, chosen by the voluntary flag in
     * initContainerEditControl or by switchToVmsMode; each replacement also removes the previous
     * node from contentsPane.
     */
    private MaintenancePaneControl maintenancePane;
    private AdvisoryServicesCalendarPane advisoryServicesCalendarPane;

    @FXML
    private GridPane titledPaneGrid;

    @FXML
    private MilkingSystemEditPane milkingSystemEditPane;

    @FXML
    private MilkingTotalsPane milkingTotalsPane;

    @FXML
    private MilkingTotalsPane milkingTotalsPane2;

    @FXML
    private MilkingGroupsPane milkingGroupsPane;

    @FXML
    private Text txtInstallDate;

    @FXML
    private Label txtSystemStyle;

    @FXML
    private Label txtSystemType;

    @FXML
    private Label txtSystemModel;

    @FXML
    private Label lblSystemName;

    @FXML
    private Button btnConsumablesDelivery;

    @FXML
    private AnchorPane titledContent;

    @FXML
    private Label lblRenewalContract;

    /**
     * Maps each loaded Param to the pane showing its value; the keys are the same objects held in
     * systemParams, so lookups in fillParameterValues find a pane for every listed parameter.
     */
    private Map<Param, ParamPane> paneControls;

    ///////////////////////////////////////////////////////////////////////////
    // Constructor and initialization
    ///////////////////////////////////////////////////////////////////////////

    public MilkingSystemPane(WorkspaceController workspaceController, WorkspaceControl parentControl, Stage stage) {
        super(workspaceController, stage, parentControl, false);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // All renewal and Save As buttons are created up front; the read-only listener below
        // removes them and initRenewalContractButton decides whether the renewal ones are enabled.
        buttonPane.initializeButtons(BUTTON.CANCEL, BUTTON.SAVE_AS, BUTTON.REMOVE, BUTTON.RENEWAL_CONTRACT, BUTTON.VMS_RENEWAL_CONTRACT, BUTTON.VMS_RENEWAL_CONTRACT_ISAI);
        paneControls = new HashMap<>();
        txtInstallDate.setText("");
        lblSystemName.setText("");
        milkingSystemEditPane.readOnlyProperty().bind(readOnly);
        milkingGroupsPane.readOnlyProperty().bind(readOnly);
        lblRenewalContract.setVisible(false);
        initializeConsumableButtonMenu();
        // Reacts only when readOnly becomes true; a false value leaves the buttons as they are.
        weak.addChangeListener(readOnly, (observable, oldValue, newValue) -> {
            if (newValue) {
                // In read-only mode the editing buttons are dropped; service technicians keep Save
                // As, and every other user gets a standalone save-as-template button instead.
                buttonPane.removeButtons(BUTTON.CANCEL, BUTTON.REMOVE, BUTTON.RENEWAL_CONTRACT, BUTTON.VMS_RENEWAL_CONTRACT, BUTTON.VMS_RENEWAL_CONTRACT_ISAI);
                if (!UserSession.getInstance().getActiveUser().isServiceTechnician()) {
                    buttonPane.removeButtons(BUTTON.SAVE_AS);
                    Button saveAsTemplateButton = new Button();
                    saveAsTemplateButton.setOnAction(event -> saveAsTemplate());
                    saveAsTemplateButton.getStyleClass().add("button-active");
                    saveAsTemplateButton.setPrefHeight(28);
                    saveAsTemplateButton.setMinWidth(100);
                    saveAsTemplateButton.setText(resourceBundle.getString("hButtonPane.button.saveAsTemplate"));
                    // Pinned to the bottom-left of titledContent so the button sits inside the
                    // title area rather than in the button pane.
                    AnchorPane.setLeftAnchor(saveAsTemplateButton, 10d);
                    AnchorPane.setBottomAnchor(saveAsTemplateButton, 55d);
                    titledContent.getChildren().add(saveAsTemplateButton);
                    // A non-technician viewing a read-only quotation cannot amend the contract
                    // date either.
                    milkingSystemEditPane.setDisableAmendContractDateButton(true);
                }
            }
        });
        // Changing the system type in the edit pane re-evaluates the VMS renewal and
        // technician-template buttons, since both depend on the type.
        weak.addChangeListener(milkingSystemEditPane.getMilkingTypeSelectedItemProperty(),
                ((observable, oldValue, newValue) -> initRenewalContractButton(newValue)));
        loadAndProcessTopSystemParamNames();
    }

    /**
     * Runs the parameter load asynchronously; everything that needs the parameter grid is done
     * inside the success handler, so it happens after initialize has returned.
     */
    private void loadAndProcessTopSystemParamNames() {
        LoadQuotationTopSystemParamsTask topSystemParamNamesTask = new LoadQuotationTopSystemParamsTask();
        // Same instance name as getSystemInstanceName and buildQuotationModel, so the grid shows
        // the parameters of the milking system instance.
        topSystemParamNamesTask.setSystemInstanceNameCriteria("System Milking");

        // Set the event handler to execute on task success
        EventHandler<WorkerStateEvent> successEventHandler = event -> {
            // anything to be performed after successful loading of system params
            systemParams = topSystemParamNamesTask.getValue();
            log.debug("Loaded {} system params for Milking System.", systemParams.size());
            // add quotation system param names dynamically to the grid pane
            int maxX = 5;
            int x = 1;
            int y = 0;

            for (Iterator<Param> iterator = systemParams.iterator(); iterator.hasNext(); ) {
                Param param = iterator.next();
                // if parameter is 'Length of One Cleaning Cycle' then set precision to 2
                int precision = 0;
                if (Utils.isInstanceKeyFound("Param Length Of One Cleaning Cycle (hours)", param.getParamId())) {
                    precision = 2;
                }
                // All other parameters are shown without decimals.
                ParamPane pane = new ParamPane(0, precision);
                pane.setParamName(param.getName());
                paneControls.put(param, pane);
                titledPaneGrid.add(pane, x, y);
                x++;
                // Row wrap: with 7 parameters, the first five fill columns 1-5 of row 0; after the
                // fifth x becomes 6 while more remain, so x resets to 1 and y to 1, and the last
                // two land in columns 1-2 of row 1. The hasNext check keeps y from advancing after
                // the last parameter.
                if (x > maxX && iterator.hasNext()) {
                    x = 1;
                    y++;
                }
            }
            milkingGroupsPane.setWorkspaceController(workspaceController);
            milkingGroupsPane.setStage(stage);

            // receiving contract used reference
            MilkingQuotation quotation = getObject();
            // Set the value of quotation parameters
            fillInstallationDate(quotation);
            fillContractEndDateNotification(quotation);
            lblSystemName.setText(quotation.getName());
            txtSystemStyle.setText(Utils.getTranslation(quotation.getStyle()));
            txtSystemType.setText(Utils.getTranslation(quotation.getType()));
            if (quotation.isVoluntary()) {
                txtSystemModel.setText(null);
            } else {
                txtSystemModel.setText(Utils.getTranslation(quotation.getModel()));
            }
            fillParameterValues(quotation);
            // actualize maintenance plan parameters
            MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
            // Brings the plan's maintenance parameters in line with the current quotation before
            // the totals panes read it.
            maintenancePlan.actualizeMaintenanceParameters();

            // set the totals pane
            milkingTotalsPane.setQuotation(quotation);
            milkingTotalsPane2.setQuotation(quotation);

            // The type comes from the quotation itself, because the edit pane's selection listener
            // fires only on later changes.
            initRenewalContractButton(quotation.getType());

        };

        // Submit the task to db executor
        DatabaseExecutor.getInstance().submitDbTask(topSystemParamNamesTask, successEventHandler);

        // Finally execute all submitted tasks
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overridden methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected String getSceneFile() {
        return "fxml/milking/milkingPane.fxml";
    }

    @Override
    protected void onEditPaneExpand(boolean expanded) {
        // Expanding highlights the system labels and every child node of each parameter pane, and
        // collapsing removes the same style class from them.
        if (expanded) {
            txtSystemStyle.getStyleClass().add("bralador-titled-pane-text-active");
            txtSystemType.getStyleClass().add("bralador-titled-pane-text-active");
            txtSystemModel.getStyleClass().add("bralador-titled-pane-text-active");
            for (ParamPane pane : paneControls.values()) {
                List<Node> texts = pane.getChildren();
                for (Node text : texts) {
                    text.getStyleClass().add("bralador-titled-pane-text-active");
                }
            }
            // Renewal buttons are re-evaluated each time the pane opens, because the quotation may
            // have changed while it was collapsed.
            initRenewalContractButton(getObject().getType());
        } else {
            txtSystemStyle.getStyleClass().remove("bralador-titled-pane-text-active");
            txtSystemType.getStyleClass().remove("bralador-titled-pane-text-active");
            txtSystemModel.getStyleClass().remove("bralador-titled-pane-text-active");
            for (ParamPane pane : paneControls.values()) {
                List<Node> texts = pane.getChildren();
                for (Node text : texts) {
                    text.getStyleClass().remove("bralador-titled-pane-text-active");
                }
            }
        }
    }

    @Override
    protected void fillDetails(MilkingQuotation quotation) {
        // The base class fills the shared parts first; this override then adds the
        // milking-specific labels, parameters and renewal state.
        super.fillDetails(quotation);
        lblSystemName.setText(quotation.getName());
        // system details
        fillInstallationDate(quotation);
        fillContractEndDateNotification(quotation);
        txtSystemStyle.setText(Utils.getTranslation(quotation.getStyle()));
        txtSystemType.setText(Utils.getTranslation(quotation.getType()));
        if (quotation.isVoluntary()) {
            txtSystemModel.setText(null);
        } else {
            txtSystemModel.setText(Utils.getTranslation(quotation.getModel()));
        }
        // Has effect only once the parameter load has populated systemParams.
        fillParameterValues(quotation);

        // Set the totals pane
        milkingTotalsPane.setQuotation(quotation);
        // The label appears only when the quotation has an original contract, meaning this
        // quotation is itself a renewal.
        lblRenewalContract.setVisible(quotation.getOriginalContractQuotationId() != null);
        buttonPane.setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(quotation));
        // Re-runs the summary button setup from the base class after the details are shown.
        initializeSummaryButton();
    }

    @Override
    protected void initContainerEditControl() {
        // Call order matters: details are loaded before the quotation is handed to the edit
        // control and panes, so they see the full quotation.
        super.initContainerEditControl();
        // receiving contract
        MilkingQuotation quotation = getObject();
        quotation.loadDetails();
        // setting object for the quotation edit pane
        getContainerEditControl().setObject(quotation);

        // system groups pane
        milkingGroupsPane.setQuotation(quotation);
        // Set the additional totals pane
        milkingTotalsPane2.setQuotation(quotation);
        // A voluntary quotation always gets a freshly calculated plan; any other quotation is
        // recalculated only when its plan has no visits.
        if (quotation.isVoluntary()) {
            quotation.calculateMaintenancePlan();
        }

        // calculate visits if maintenance plan is empty
        MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
        if (maintenancePlan.getVisits().isEmpty()) {
            quotation.calculateMaintenancePlan();
        }
        // maintenance calendar pane
        if (maintenancePane != null) {
            // Detaches the previous maintenance node so repeated initialization does not leave two
            // calendars stacked in contentsPane.
            contentsPane.getChildren().remove(maintenancePane.getNode());
        }

        if (quotation.isVoluntary()) {
            maintenancePane = new VmsMaintenancePane();
        } else {
            maintenancePane = new MilkingMaintenancePane();
        }
        // Created before the maintenance pane is linked to it, so setOtherCalendarPane receives
        // the new advisory pane.
        advisoryServicesCalendarPane = new AdvisoryServicesCalendarPane();
        // set parent control
        maintenancePane.setGroupsControl(milkingGroupsPane);
        maintenancePane.setSystemEditControl(milkingSystemEditPane);
        // bind readonly property from parent
        maintenancePane.readOnlyProperty().bind(readOnly);
        maintenancePane.setQuotation(quotation);
        // Each calendar pane receives a reference to the other.
        maintenancePane.setOtherCalendarPane(advisoryServicesCalendarPane);
        StackPane.setAlignment(maintenancePane.getNode(), Pos.TOP_CENTER);
        contentsPane.getChildren().add(maintenancePane.getNode());
        //advisory services pane
        advisoryServicesCalendarPane.setGroupsControl(milkingGroupsPane);
        advisoryServicesCalendarPane.setSystemEditControl(milkingSystemEditPane);
        // bind readonly property from parent
        advisoryServicesCalendarPane.readOnlyProperty().bind(readOnly);
        advisoryServicesCalendarPane.setQuotation(quotation);
        advisoryServicesCalendarPane.setOtherCalendarPane(maintenancePane);
        // Both setLayoutY and the top margin push the advisory pane down by the maintenance pane's
        // height; in a StackPane the margin is what places it below the maintenance calendar.
        advisoryServicesCalendarPane.setLayoutY(contentsPane.getLayoutY() + maintenancePane.getWorkspaceHeight());
        StackPane.setAlignment(advisoryServicesCalendarPane.getNode(), Pos.TOP_CENTER);
        StackPane.setMargin(advisoryServicesCalendarPane.getNode(), new Insets(maintenancePane.getWorkspaceHeight(), 0, 0, 0));
        contentsPane.getChildren().add(advisoryServicesCalendarPane.getNode());

        // Without a model name there is nothing to group by, so the groups pane is shown empty.
        if ((quotation.getModel() == null) || (quotation.getModel().getName() == null)) {
            // set empty system groups pane
            milkingGroupsPane.setEmpty();
        }
        // Gives the groups pane a reference back to this controller.
        milkingGroupsPane.setSystemControl(this);
    }

    @Override
    protected AbstractQuotationModel buildQuotationModel(Quotation quotation) {
        // Uses the same instance name as the parameter load and builds a milking model from the
        // stored Quotation entity.
        return QuotationBuilder.create()
                .withSystemInstanceName("System Milking")
                .withQuotation(quotation).buildMilking();
    }

    @Override
    protected String getSystemInstanceName() {
        return "System Milking";
    }

    @Override
    protected String getParentQuotationName() {
        return getObject().getName();
    }

    @Override
    protected int getParentPosition() {
        // gets systems list pane
        return parentControl.getChildControls().indexOf(this);
    }

    /**
     * A null install date leaves the text as it is, which is empty after initialize; a date that
     * cannot be converted is logged and the text cleared.
     */
    private void fillInstallationDate(MilkingQuotation quotation) {
        if (quotation.getPlantInstallationDate() != null) {
            try {
                txtInstallDate.setText(ExtendedStringUtils.convertLocalDate(quotation.getPlantInstallationDate()));
            } catch (Exception ex) {
                log.warn("Wrong date in quotation install date: {}", ex.getMessage());
                log.debug(ex.getMessage(), ex);
                txtInstallDate.setText("");
            }
        }
    }

    @Override
    protected boolean isContractEndDateWarning(QuotationModel quotation) {
        // Voluntary quotations warn only when no renewal quotation exists yet and at least one VMS
        // instance qualifies; all others use the base rule.
        return quotation.isVoluntary() ?
                quotation.getRenewalContractQuotationId() == null && getVmsInstanceContractEndDate(quotation.getVmsInstances())
                : super.isContractEndDateWarning(quotation);
    }

    private boolean getVmsInstanceContractEndDate(List<VmsInstanceModel> vmsInstanceModels) {
        // An empty instance list gives false, so no warning is raised.
        return vmsInstanceModels.stream().anyMatch(this::validateContractEndDate);
    }

    /**
     * An instance counts only if its contract is signed, has an end date, and
     * Utils.validateContractEndDate accepts that date.
     */
    private boolean validateContractEndDate(VmsInstanceModel vmsInstanceModel) {
        return Objects.nonNull(vmsInstanceModel.getContractEndDate()) && vmsInstanceModel.isContractSigned() &&
                Utils.validateContractEndDate(vmsInstanceModel.getContractEndDate());
    }

    /**
     * Writes each loaded parameter's value from the quotation into its pane and is skipped while
     * the parameter list is empty.
     */
    private void fillParameterValues(MilkingQuotation quotation) {
        if (!CollectionUtils.isEmpty(systemParams)) {
            for (Param param : systemParams) {
                ParamPane pane = paneControls.get(param);
                pane.setParamValue(quotation.getParameterValue(param));
            }
        }
    }


    /**
     * Full resynchronisation after the quotation changes; it calls the maintenance and advisory
     * panes directly, so initContainerEditControl must have run first.
     */
    @Override
    public void refresh() {
        // receiving contract used reference
        MilkingQuotation quotation = getObject();
        // Set the value of quotation parameters
        fillInstallationDate(quotation);
        fillContractEndDateNotification(quotation);
        lblSystemName.setText(quotation.getName());
        txtSystemStyle.setText(Utils.getTranslation(quotation.getStyle()));
        txtSystemType.setText(Utils.getTranslation(quotation.getType()));
        if (quotation.isVoluntary()) {
            txtSystemModel.setText(null);
        } else {
            txtSystemModel.setText(Utils.getTranslation(quotation.getModel()));
        }
        fillParameterValues(quotation);
        // actualize maintenance plan parameters
        MaintenancePlan maintenancePlan = quotation.getMaintenancePlan();
        // Re-aligned before the totals panes recalculate from the plan, as in the load handler.
        maintenancePlan.actualizeMaintenanceParameters();

        // set the totals pane
        milkingTotalsPane.setQuotation(quotation);
        milkingTotalsPane2.setQuotation(quotation);

        // set the maintenance calendar pane
        maintenancePane.setQuotation(quotation);
        maintenancePane.refresh();
        // refresh associated panes
        refreshQuotationSystemGroupMaintenancePane();
        // advisory services calendar pane
        advisoryServicesCalendarPane.setQuotation(quotation);
        advisoryServicesCalendarPane.refresh();

        // refresh system groups pane
        if ((quotation.getModel() != null) && (quotation.getModel().getName() != null)) {
            milkingGroupsPane.setQuotation(quotation);
        } else {
            milkingGroupsPane.setEmpty();
        }

        lblRenewalContract.setVisible(quotation.getOriginalContractQuotationId() != null);
        buttonPane.setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(quotation));

        // Refresh the entire workspace
        workspaceController.layoutControls();
    }

    @Override
    public int getControlType() {
        return 3;
    }

    @Override
    public double getWorkspaceHeight() {
        // Expanded height is the collapsed base of 120 plus the three stacked sections and two
        // gaps; with maintenance 200, advisory 150 and groups 100 it is 120+200+3+150+3+100 = 576.
        if (isExpanded()) {
            return 120.0
                    + maintenancePane.getWorkspaceHeight() + VERTICAL_SPACING
                    + advisoryServicesCalendarPane.getWorkspaceHeight() + VERTICAL_SPACING
                    + milkingGroupsPane.getWorkspaceHeight();
        } else {
            return 120.0;
        }
    }

    @Override
    public ContainerEditControl getContainerEditControl() {
        return milkingSystemEditPane;
    }

    @Override
    @FXML
    protected void btnSummaryClick(ActionEvent event) {
        log.debug("Milking summary report starts...");
        super.btnSummaryClick(event);
    }

    @Override
    protected void disableReportsBtn(boolean disabled) {
        // Summary and both consumables buttons are toggled together so no second report starts
        // during a calculation.
        disableSummaryBtn(disabled);
        disableConsumablesBtn(disabled);
    }

    @Override
    protected void createAgreedMaintenancePlanReport(ApplicationService applicationService, List<QuotationModel> quotationModels, Boolean appendicesContract) {
        Stage stageMainSceneController = applicationService.getMainSceneController().getStage();
        // Three-way flag: TRUE opens the appendices-contract dialog, FALSE validates the models
        // first, and null opens the report wizard without that check.
        if (Boolean.TRUE.equals(appendicesContract)) {
            AsqDialogBuilder.createAppendicesContractDialog(stageMainSceneController, this, quotationModels)
                    .show();
        } else {
            // With FALSE and an empty list, noneMatch returns true, so the unavailable-snapshot
            // message is shown.
            if ((appendicesContract != null) && isNotValidQuotationModels(quotationModels)) {
                applicationService.showInfoDialog(resourceBundle.getString("milkingSystemPane.snapshot.unavailable.message"));
            } else {
                AsqDialogBuilder.createAgreedMaintenancePlanReportWizardDialog(stageMainSceneController, quotationModels, AgreedMaintenancePlanDialogModeEnum.REPORT, appendicesContract)
                        .show();
            }
        }
    }

    private boolean isNotValidQuotationModels(List<QuotationModel> quotationModels) {
        // True when no model passes isValidMilkingQuotationByMilkingParameter.
        return quotationModels.stream().noneMatch(QuotationParameterUtils::isValidMilkingQuotationByMilkingParameter);
    }

    private boolean isValidQuotationModel(QuotationModel quotation) {
        return quotation.getLatestAmendmentDate() != null;
    }

    @Override
    protected void handleOriginalContractAction(ActionEvent event) {
        log.debug("Milking Original Contract summary report starts...");
        super.handleOriginalContractAction(event);
    }

    @Override
    protected void handleAppendicesContractAction(ActionEvent event) {
        log.debug("Milking Appendices Contract summary report starts...");
        super.handleAppendicesContractAction(event);
    }

    @FXML
    protected void btnConsumablesClick(ActionEvent event) {
        log.debug("Consumables report starts...");
        // Both report buttons stay disabled until finalizeTask re-enables them.
        disableSummaryBtn(true);
        disableConsumablesBtn(true);

        // The edit control is initialized first so the calendar panes exist before handleSuccess
        // refreshes them.
        if (!isContainerEditControlLoaded()) {
            initContainerEditControl();
        }

        // The calculation runs on its own thread; on success the related panes are refreshed and a
        // consumables report is chosen by the voluntary flag, milking for non-voluntary and VMS
        // for voluntary.
        CalculateQuotationTask task = new CalculateQuotationTask("calculating quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                refreshRelatedPanes();
                DataSourceReport report;
                if (!quotationModelCriteria.isVoluntary()) {
                    MilkingConsumablesReport milkingConsumablesReport = new MilkingConsumablesReport();
                    milkingConsumablesReport.setQuotation(quotationModelCriteria);
                    report = milkingConsumablesReport;
                } else {
                    VmsConsumablesReport vmsConsumablesReport = new VmsConsumablesReport();
                    vmsConsumablesReport.setQuotation(quotationModelCriteria);
                    report = vmsConsumablesReport;
                }
                // open preview dialog
                AsqDialogBuilder.createPreviewReportDialog(applicationService.getCurrentStage(), report)
                        .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                        .show();
            }

            @Override
            protected void finalizeTask() {
                disableSummaryBtn(false);
                disableConsumablesBtn(false);
            }
        };
        // getObject() is the quotation that is calculated and later passed to the report.
        task.setQuotationModelCriteria(getObject());
        new Thread(task).start();
    }

    @FXML
    protected void btnConsumablesDeliveryClick(ActionEvent event) {
        log.debug("Consumables delivery report starts...");
        disableSummaryBtn(true);
        disableConsumablesBtn(true);

        // Same flow as btnConsumablesClick, but it previews a delivery report.
        if (!isContainerEditControlLoaded()) {
            initContainerEditControl();
        }

        CalculateQuotationTask task = new CalculateQuotationTask("calculating quotation", resourceBundle) {
            @Override
            protected void handleSuccess() {
                refreshRelatedPanes();
                DataSourceReport report;
                if (!quotationModelCriteria.isVoluntary()) {
                    MilkingConsumablesDeliveryReport milkingConsumablesDeliveryReport = new MilkingConsumablesDeliveryReport();
                    milkingConsumablesDeliveryReport.setQuotation(quotationModelCriteria);
                    report = milkingConsumablesDeliveryReport;
                } else {
                    VmsConsumablesDeliveryReport vmsConsumablesDeliveryReport = new VmsConsumablesDeliveryReport();
                    vmsConsumablesDeliveryReport.setQuotation(quotationModelCriteria);
                    report = vmsConsumablesDeliveryReport;
                }
                // open preview dialog
                AsqDialogBuilder.createPreviewReportDialog(applicationService.getCurrentStage(), report)
                        .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                        .show();
            }

            @Override
            protected void finalizeTask() {
                disableSummaryBtn(false);
                disableConsumablesBtn(false);
            }
        };
        task.setQuotationModelCriteria(getObject());
        new Thread(task).start();
    }

    @FXML
    protected final void handleOnVmsRenewalContractAction(ActionEvent event) {
        // Opens the VMS renewal dialog with the quotation's VMS instances and this pane as owner
        // control.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder
                .createVmsRenewalContractDialog(applicationService.getMainSceneController().getStage(), this, getObject().getVmsInstances())
                .show();
    }

    @FXML
    protected final void handleOnUpgradeIsaiPlusAction(ActionEvent event) {
        // Same pattern as the renewal handler, but opens the ISAI Plus upgrade dialog.
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        AsqDialogBuilder
                .createVmsUpgradeIsaiPlusContractDialog(applicationService.getMainSceneController().getStage(), this, getObject().getVmsInstances())
                .show();
    }

    @Override
    public MilkingSystemEditPane getSystemEditControl() {
        return milkingSystemEditPane;
    }

    @Override
    public MaintenancePaneControl getMaintenancePaneControl() {
        return maintenancePane;
    }

    @Override
    public AdvisoryServicesCalendarPane getAdvisoryServicesCalendarPane() {
        return advisoryServicesCalendarPane;
    }

    @Override
    public MilkingGroupsPane getGroupsPaneControl() {
        return milkingGroupsPane;
    }

    public MilkingTotalsPane getTotalsPane() {
        return milkingTotalsPane;
    }

    public MilkingTotalsPane getAdditionalTotalsPane() {
        return milkingTotalsPane2;
    }

    @Override
    public void refreshPane() {
        // Lighter than refresh: only parameter values and the renewal button state are updated.
        MilkingQuotation milking = getObject();
        fillParameterValues(milking);
        buttonPane.setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(milking));
    }

    @FXML
    protected final void handleOnSaveAsTemplateEditAction() {
        saveAsTemplate();
    }

    @FXML
    protected final void handleOnSaveAsTechnicianTemplateEditAction() {
        // The flag marks the template as a technician template; the plain Save As paths pass
        // false.
        saveAsTemplate(true);
    }

    private void saveAsTemplate() {
        saveAsTemplate(false);
    }

    private void saveAsTemplate(boolean technician) {
        log.debug("handling Save As Template button pressed on edit pane");
        // The dialog opens only when the edit pane reports both valid input and valid business
        // data; otherwise nothing happens.
        if (getContainerEditControl().isInputValid() && getContainerEditControl().isBusinessDataValid()) {
            // Runs when the dialog reports completion, so the dependent panes show any changes
            // made through the template.
            EventHandler handler = event -> refreshRelatedPanes();
            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            AsqDialogBuilder.createEditTemplateDialog(applicationService.getMainSceneController().getStage(),
                    getObject(), technician, resourceBundle, handler).show();
        }
    }

    @Override
    protected void refreshRelatedPanes() {
        // The null checks let this run before initContainerEditControl has created the calendar
        // panes; the edit pane is always refreshed.
        milkingSystemEditPane.refreshPane();
        if (milkingGroupsPane != null) milkingGroupsPane.refresh();
        if (maintenancePane != null) maintenancePane.refresh();
        refreshQuotationSystemGroupMaintenancePane();
        if (advisoryServicesCalendarPane != null) advisoryServicesCalendarPane.refresh();
    }

    private void initRenewalContractButton(QuotationType quotationType) {
        // Nothing changes in read-only mode, because the read-only listener has already removed
        // these buttons.
        if (!readOnly.get()) {
            boolean isVmsSystemType = quotationType != null && Utils.isInstanceKeyFound("System Type VMS", quotationType.getTypeId());
            // For example, a VMS-type quotation opened by a country administrator enables the
            // technician-template button; the same quotation opened by any other user leaves it
            // off.
            boolean isValidAdministrator = UserSession.getInstance().getActiveUser().isGlobalAdministrator() ||
                    UserSession.getInstance().getActiveUser().isCountryAdministrator();
            buttonPane.initRenewalContractButton(isVmsSystemType, isVmsRenewalContractMenuButton());
            buttonPane.initSaveAsTechnicianTemplateButton(isVmsSystemType && isValidAdministrator);
        }
    }

    /**
     * True only when the user's country enables ISAI renewal upgrades, the quotation is not itself
     * a renewal, it has VMS instances, and at least one instance passes
     * VmsUtils.isVmsIsaiPlusUpgradeEnable.
     */
    private boolean isVmsRenewalContractMenuButton() {
        boolean enableIsaiRenewalUpgrade = getEnableIsaiRenewalUpgrade();
        if (!enableIsaiRenewalUpgrade)
            return false;

        MilkingQuotation milking = getObject();
        boolean isRenewal = milking.getOriginalContractQuotationId() != null;
        if (isRenewal)
            return false;

        List<VmsInstanceModel> vmsInstances = milking.getVmsInstances();
        if (vmsInstances.isEmpty())
            return false;

        Optional<VmsInstanceModel> optionalVmsInstance = vmsInstances.stream().filter(VmsUtils::isVmsIsaiPlusUpgradeEnable).findAny();
        return optionalVmsInstance.isPresent();
    }

    /**
     * Method for receiving enableIsaiRenewalUpgrade property from users country
     *
     * @return {@link Boolean}
     */
    private boolean getEnableIsaiRenewalUpgrade() {
        return UserSession.getInstance().getActiveUser().getCountry().isEnableIsaiRenewalUpgrade();
    }

    @Override
    public void loadChildren() {
        // Nothing to load as children
    }

    @Override
    protected void disableConsumablesBtn(boolean disabled) {
        super.disableConsumablesBtn(disabled);
        // Extends the base behaviour to the delivery button so both consumables buttons change
        // state together.
        btnConsumablesDelivery.setDisable(disabled);
    }

    @Override
    public String toString() {
        return "MilkingSystemPane{" +
                "quotation=" + getObject() +
                ", expanded=" + isExpanded() +
                ", selected=" + isSelected() +
                ", containerEditControlLoaded=" + isContainerEditControlLoaded() +
                ", childrenLoaded=" + isChildrenLoaded() +
                ", readOnly=" + isReadOnly() +
                ", workspaceHeight=" + getWorkspaceHeight() +
                ", alignment=" + StackPane.getAlignment(this) +
                ", margin=" + StackPane.getMargin(this) +
                ", quotationLastPosition=" + getQuotationLastPosition() +
                '}';
    }

    /**
     * Swaps only the maintenance calendar between VMS and milking variants and keeps the existing
     * advisory pane, so initContainerEditControl must have created that pane first.
     */
    protected void switchToVmsMode(boolean enable) {
        // maintenance calendar pane
        if (maintenancePane != null) {
            contentsPane.getChildren().remove(maintenancePane.getNode());
        }
        if (enable) {
            maintenancePane = new VmsMaintenancePane();
        } else {
            maintenancePane = new MilkingMaintenancePane();
        }
        // set parent control
        maintenancePane.setGroupsControl(milkingGroupsPane);
        maintenancePane.setSystemEditControl(milkingSystemEditPane);
        maintenancePane.setOtherCalendarPane(advisoryServicesCalendarPane);
        // bind readonly property from parent
        maintenancePane.readOnlyProperty().bind(readOnly);
        maintenancePane.setQuotation(getObject());
        StackPane.setAlignment(maintenancePane.getNode(), Pos.TOP_CENTER);
        // The advisory pane is linked to the new maintenance pane, and its top margin is reset
        // because the new calendar may have a different height.
        advisoryServicesCalendarPane.setOtherCalendarPane(maintenancePane);
        StackPane.setMargin(advisoryServicesCalendarPane.getNode(), new Insets(maintenancePane.getWorkspaceHeight(), 0, 0, 0));
        contentsPane.getChildren().add(maintenancePane.getNode());
    }
}
