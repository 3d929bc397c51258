/*
 * Drives one feeding-system quotation row in the workspace: it puts seven count parameters in a
 * grid and passes the quotation from getObject() to the edit, groups, maintenance and two totals
 * child panes. initialize builds the button set, binds readOnly into the child panes and builds
 * the parameter panes. It then uses Platform.runLater to defer linking the child panes and filling
 * the labels, so that work runs after initialize returns. fillDetails, refresh and refreshPane
 * later push the current quotation into those panes again, each to a different extent. The
 * paneControls map is shared by the code that creates, fills and styles the parameter panes.
 */
package com.bralador.asq.client.ui.controller.feeding;

import static com.bralador.asq.client.ui.component.AsqButtonPane.BUTTON.CANCEL;
import static com.bralador.asq.client.ui.component.AsqButtonPane.BUTTON.REMOVE;
import static com.bralador.asq.client.ui.component.AsqButtonPane.BUTTON.RENEWAL_CONTRACT;
import static com.bralador.asq.client.ui.component.AsqButtonPane.BUTTON.SAVE_AS;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.MaintenancePlan;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.feeding.FeedingQuotation;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.component.AsqButtonPane;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.MaintenancePaneControl;
import com.bralador.asq.client.ui.controller.ParamPane;
import com.bralador.asq.client.ui.controller.SystemControl;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.AdvisoryServicesCalendarPane;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.Quotation;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

/**
 * This class is backing the feedingPane.fxml view.
 *
 */
@Slf4j
public class FeedingSystemPane extends AbstractSystemPane<FeedingQuotation> implements SystemControl {

    @FXML
    private GridPane titledPaneGrid;

    @FXML
    private FeedingSystemEditPane feedingSystemEditPane;

    @FXML
    private FeedingGroupsPane feedingGroupsPane;

    @FXML
    private FeedingMaintenancePane feedingMaintenancePane;

    @FXML
    private FeedingTotalsPane feedingTotalsPane;

    @FXML
    private FeedingTotalsPane feedingTotalsPane2;

    @FXML
    private Text txtInstallDate;

    @FXML
    private Label lblSystemName;

    @FXML
    private AnchorPane titledContent;

    @FXML
    private Label lblRenewalContract;

    /**
     * Keys 0 to 6 match the grid columns of the seven parameter panes. The map is filled once
     * during initialize and read by fillParameterValues and onEditPaneExpand, and both of those
     * expect all seven keys to be present.
     */
    private transient Map<Integer, ParamPane> paneControls;

    public FeedingSystemPane(WorkspaceController workspaceController, WorkspaceControl parentControl, Stage stage) {
        super(workspaceController, stage, parentControl, false);
    }

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);

        // The editable row starts with Cancel, Save As, Remove and Renewal Contract, and Save As
        // is the default button.
        buttonPane.initializeButtons(CANCEL, SAVE_AS, REMOVE, RENEWAL_CONTRACT);
        buttonPane.setDefaultButton(AsqButtonPane.BUTTON.SAVE_AS);

        // The map must exist before loadAndProcessFeedingQuotationParams runs further down,
        // because that method puts the parameter panes into it.
        paneControls = new HashMap<>();

        // Empty texts and a hidden renewal label are shown until the deferred fill in
        // loadAndProcessFeedingQuotationParams supplies quotation data.
        txtInstallDate.setText("");
        lblSystemName.setText("");
        lblRenewalContract.setVisible(false);

        // Do bindings
        feedingSystemEditPane.readOnlyProperty().bind(readOnly);
        feedingGroupsPane.readOnlyProperty().bind(readOnly);
        feedingMaintenancePane.readOnlyProperty().bind(readOnly);

        // The listener only acts when readOnly changes to true. It removes the editing buttons,
        // and for every user except a service technician it also replaces Save As with a Save As
        // Template button.
        weak.addChangeListener(readOnly, (observable, oldValue, newValue) -> {
            if (newValue) {
                buttonPane.removeButtons(CANCEL, REMOVE, RENEWAL_CONTRACT);

                // Service technicians keep the Save As button. Every other user gets a new
                // template button, anchored 10 px from the left and 45 px from the bottom of
                // titledContent, and the amend-contract-date button on the edit pane is disabled.
                if (!UserSession.getInstance().getActiveUser().isServiceTechnician()) {
                    buttonPane.removeButtons(SAVE_AS);

                    Button saveAsTemplateButton = new Button();
                    saveAsTemplateButton.setOnAction(event -> saveAsTemplate());
                    saveAsTemplateButton.getStyleClass().add("button-active");
                    saveAsTemplateButton.setPrefHeight(28.0);
                    saveAsTemplateButton.setMinWidth(100.0);
                    saveAsTemplateButton.setText(resourceBundle.getString("hButtonPane.button.saveAsTemplate"));

                    AnchorPane.setLeftAnchor(saveAsTemplateButton, 10.0);
                    AnchorPane.setBottomAnchor(saveAsTemplateButton, 45.0);

                    titledContent.getChildren().add(saveAsTemplateButton);

                    feedingSystemEditPane.setDisableAmendContractDateButton(true);
                }
            }
        });

        loadAndProcessFeedingQuotationParams();
    }

    /**
     * Creates one parameter pane per count, each with a localized name and a null value, and
     * places it in grid row 0. Its column is also its map key: for example, the augers pane sits
     * in column 4, is stored under key 4, and fillParameterValues later gives it
     * getAugersAmount().
     */
    private void loadAndProcessFeedingQuotationParams() {
        // Create additional data
        ParamPane decimalSelectParamPane = new ParamPane<>(0, 0);
        decimalSelectParamPane.setParamName(resourceBundle.getString("feedingPane.label.calfFeedersAmount"));
        decimalSelectParamPane.setParamValue(null);
        titledPaneGrid.add(decimalSelectParamPane, 0, 0);
        paneControls.put(0, decimalSelectParamPane);

        decimalSelectParamPane = new ParamPane<>(0, 0);
        decimalSelectParamPane.setParamName(resourceBundle.getString("feedingPane.label.feedWagonsAmount"));
        decimalSelectParamPane.setParamValue(null);
        titledPaneGrid.add(decimalSelectParamPane, 1, 0);
        paneControls.put(1, decimalSelectParamPane);

        decimalSelectParamPane = new ParamPane<>(0, 0);
        decimalSelectParamPane.setParamName(resourceBundle.getString("feedingPane.label.dispensersAmount"));
        decimalSelectParamPane.setParamValue(null);
        titledPaneGrid.add(decimalSelectParamPane, 2, 0);
        paneControls.put(2, decimalSelectParamPane);

        decimalSelectParamPane = new ParamPane<>(0, 0);
        decimalSelectParamPane.setParamName(resourceBundle.getString("feedingPane.label.mixerWagonsAmount"));
        decimalSelectParamPane.setParamValue(null);
        titledPaneGrid.add(decimalSelectParamPane, 3, 0);
        paneControls.put(3, decimalSelectParamPane);

        decimalSelectParamPane = new ParamPane<>(0, 0);
        decimalSelectParamPane.setParamName(resourceBundle.getString("feedingPane.label.augersAmount"));
        decimalSelectParamPane.setParamValue(null);
        titledPaneGrid.add(decimalSelectParamPane, 4, 0);
        paneControls.put(4, decimalSelectParamPane);

        decimalSelectParamPane = new ParamPane<>(0, 0);
        decimalSelectParamPane.setParamName(resourceBundle.getString("feedingPane.label.bufferTablesAmount"));
        decimalSelectParamPane.setParamValue(null);
        titledPaneGrid.add(decimalSelectParamPane, 5, 0);
        paneControls.put(5, decimalSelectParamPane);

        decimalSelectParamPane = new ParamPane<>(0, 0);
        decimalSelectParamPane.setParamName(resourceBundle.getString("feedingPane.label.conveyorsAmount"));
        decimalSelectParamPane.setParamValue(null);
        titledPaneGrid.add(decimalSelectParamPane, 6, 0);
        paneControls.put(6, decimalSelectParamPane);

        // Runs on the FX thread after initialize has finished. It first gives the groups pane the
        // workspace controller and stage and links the maintenance pane to the groups and edit
        // panes. It then fills the labels, the counts and both totals panes from getObject().
        Platform.runLater(() -> {
            feedingGroupsPane.setWorkspaceController(workspaceController);

            feedingGroupsPane.setStage(stage);

            feedingMaintenancePane.setGroupsControl(feedingGroupsPane);
            feedingMaintenancePane.setSystemEditControl(feedingSystemEditPane);

            FeedingQuotation feeding = getObject();

            fillInstallationDate(feeding);

            fillContractEndDateNotification(feeding);

            lblSystemName.setText(feeding.getName());

            fillParameterValues(feeding);

            feedingTotalsPane.setQuotation(feeding);

            feedingTotalsPane2.setQuotation(feeding);
        });
    }

    @Override
    protected String getSceneFile() {
        return "fxml/feeding/feedingPane.fxml";
    }

    @Override
    protected ContainerEditControl getContainerEditControl() {
        return feedingSystemEditPane;
    }

    /**
     * After the base fill it updates the name, dates and counts, but only the first totals pane.
     * The renewal label appears only when the quotation has an original contract quotation id.
     * Utils decides whether the renewal button is disabled, and the summary button is then set up
     * again.
     */
    @Override
    protected void fillDetails(final FeedingQuotation feeding) {
        super.fillDetails(feeding);

        lblSystemName.setText(feeding.getName());

        fillInstallationDate(feeding);

        fillContractEndDateNotification(feeding);

        fillParameterValues(feeding);

        feedingTotalsPane.setQuotation(feeding);

        lblRenewalContract.setVisible(feeding.getOriginalContractQuotationId() != null);
        buttonPane.setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(feeding));
        initializeSummaryButton();
    }

    /**
     * Loads the quotation details before passing the quotation to the edit pane, the second totals
     * pane and the groups pane.
     */
    @Override
    protected void initContainerEditControl() {
        super.initContainerEditControl();

        FeedingQuotation feeding = getObject();

        feeding.loadDetails();

        getContainerEditControl().setObject(feeding);

        feedingTotalsPane2.setQuotation(feeding);

        feedingGroupsPane.setQuotation(feeding);

        MaintenancePlan maintenancePlan = feeding.getMaintenancePlan();
        // A plan is calculated only when the existing plan has no visits, so a plan that already
        // has visits is kept. This step expects getMaintenancePlan() to return a non-null plan.
        if (maintenancePlan.getVisits().isEmpty()) {
            feeding.calculateMaintenancePlan();
        }
        feedingMaintenancePane.setQuotation(feeding);

        // Registers this pane with the groups pane as its system control.
        feedingGroupsPane.setSystemControl(this);
    }

    /**
     * Pushes the quotation again into every child pane, including both totals panes, and refreshes
     * the maintenance views. The workspace lays out its controls again only after all panes hold
     * the new data.
     */
    @Override
    public void refresh() {
        FeedingQuotation feeding = getObject();

        fillInstallationDate(feeding);

        fillContractEndDateNotification(feeding);

        lblSystemName.setText(feeding.getName());

        fillParameterValues(feeding);

        feedingTotalsPane.setQuotation(feeding);

        feedingTotalsPane2.setQuotation(feeding);

        feedingMaintenancePane.setQuotation(feeding);

        feedingMaintenancePane.refresh();
        // Also refreshes the group maintenance pane of the quotation system, using the shared
        // refresh from the base class.
        refreshQuotationSystemGroupMaintenancePane();

        feedingGroupsPane.setQuotation(feeding);

        lblRenewalContract.setVisible(feeding.getOriginalContractQuotationId() != null);
        buttonPane.setDisabledRenewalContractButton(Utils.isDisabledRenewalContractButton(feeding));

        workspaceController.layoutControls();
    }

    /**
     * A lighter refresh than refresh(): only the seven count values are read again from the
     * quotation.
     */
    @Override
    public void refreshPane() {
        FeedingQuotation feeding = getObject();
        fillParameterValues(feeding);
    }

    @Override
    protected AbstractQuotationModel buildQuotationModel(final Quotation quotation) {
        // Uses the same instance name literal that getSystemInstanceName returns.
        return QuotationBuilder.create()
                .withSystemInstanceName("System Feeding")
                .withQuotation(quotation)
                .buildFeeding();
    }

    @Override
    protected String getSystemInstanceName() {
        return "System Feeding";
    }

    @Override
    protected String getParentQuotationName() {
        return getObject().getName();
    }

    @Override
    protected int getParentPosition() {
        // This is the position of this pane among the parent's child controls, or -1 if the parent
        // does not list it.
        return parentControl.getChildControls().indexOf(this);
    }

    /**
     * When the installation date is null the text is left as it was. If converting the date
     * throws, a warning is logged and the text is cleared.
     */
    private void fillInstallationDate(final FeedingQuotation quotation) {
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

    /**
     * Key order matches the labels created in loadAndProcessFeedingQuotationParams: calf feeders,
     * feed wagons, dispensers, mixer wagons, augers, buffer tables and conveyors.
     */
    private void fillParameterValues(final FeedingQuotation quotation) {
        ParamPane decimalSelectParamPane = paneControls.get(0);
        decimalSelectParamPane.setParamValue(quotation.getCalfFeedersAmount());

        decimalSelectParamPane = paneControls.get(1);
        decimalSelectParamPane.setParamValue(quotation.getFeedWagonsAmount());

        decimalSelectParamPane = paneControls.get(2);
        decimalSelectParamPane.setParamValue(quotation.getDispensersAmount());

        decimalSelectParamPane = paneControls.get(3);
        decimalSelectParamPane.setParamValue(quotation.getMixerWagonsAmount());

        decimalSelectParamPane = paneControls.get(4);
        decimalSelectParamPane.setParamValue(quotation.getAugersAmount());

        decimalSelectParamPane = paneControls.get(5);
        decimalSelectParamPane.setParamValue(quotation.getBufferTablesAmount());

        decimalSelectParamPane = paneControls.get(6);
        decimalSelectParamPane.setParamValue(quotation.getConveyorsAmount());
    }

    /**
     * Adds the active text style to every child node of the seven parameter panes when the row is
     * expanded, and removes it when the row collapses. The loop bound of 7 matches the map keys 0
     * to 6.
     */
    @Override
    protected void onEditPaneExpand(final boolean expanded) {
        if (expanded) {
            for (Integer i = 0; i < 7; i++) {
                ParamPane pane = paneControls.get(i);
                List<Node> texts = pane.getChildren();
                for (Node text : texts) {
                    text.getStyleClass().add("bralador-titled-pane-text-active");
                }
            }
        } else {
            for (Integer i = 0; i < 7; i++) {
                ParamPane pane = paneControls.get(i);
                List<Node> texts = pane.getChildren();
                for (Node text : texts) {
                    text.getStyleClass().remove("bralador-titled-pane-text-active");
                }
            }
        }
    }

    @Override
    public int getControlType() {
        return 4;
    }

    /**
     * A collapsed row is 120 px high. An expanded row adds the maintenance pane height, a 3 px gap
     * and the groups pane height. For example, 200 and 300 give 120 + 200 + 3 + 300 = 623.
     */
    @Override
    public double getWorkspaceHeight() {
        if (isExpanded()) {
            return 120.0 + feedingMaintenancePane.getWorkspaceHeight()
                    + 3.0 + feedingGroupsPane.getWorkspaceHeight();
        } else {
            return 120.0;
        }
    }

    @FXML
    @Override
    protected void btnSummaryClick(final ActionEvent event) {
        log.debug("Feeding summary report starts...");
        super.btnSummaryClick(event);
    }

    @Override
    protected void handleOriginalContractAction(final ActionEvent event) {
        log.debug("Feeding Original Contract summary report starts...");
        super.handleOriginalContractAction(event);
    }

    @Override
    protected void handleAppendicesContractAction(final ActionEvent event) {
        log.debug("Feeding Appendices Contract summary report starts...");
        super.handleAppendicesContractAction(event);
    }

    @Override
    public FeedingSystemEditPane getSystemEditControl() {
        return feedingSystemEditPane;
    }

    @Override
    public MaintenancePaneControl getMaintenancePaneControl() {
        return feedingMaintenancePane;
    }

    @Override
    public AdvisoryServicesCalendarPane getAdvisoryServicesCalendarPane() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FeedingGroupsPane getGroupsPaneControl() {
        return feedingGroupsPane;
    }

    public FeedingTotalsPane getTotalsPane() {
        return feedingTotalsPane;
    }

    public FeedingTotalsPane getAdditionalTotalsPane() {
        return feedingTotalsPane2;
    }

    @FXML
    protected final void handleOnSaveAsTemplateEditAction(final ActionEvent event) {
        saveAsTemplate();
    }

    /**
     * Nothing happens unless the edit pane reports both valid input and valid business data. The
     * template dialog is owned by the main stage and receives this quotation, and cancelling it
     * refreshes the related panes.
     */
    private void saveAsTemplate() {
        log.debug("handling Save As Template button pressed on edit pane");

        if (getContainerEditControl().isInputValid() && getContainerEditControl().isBusinessDataValid()) {
            EventHandler dialogCancelHandler = new EventHandler() {
                @Override
                public void handle(Event event) {
                    refreshRelatedPanes();
                }
            };

            ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            AsqDialogBuilder.createEditTemplateDialog(applicationService.getMainSceneController().getStage(), getObject(), false, resourceBundle, dialogCancelHandler).show();
        }
    }

    /**
     * The edit pane is always refreshed. The groups and maintenance panes are refreshed only when
     * they are non-null, and the group maintenance pane of the quotation system is refreshed last.
     */
    @Override
    protected void refreshRelatedPanes() {
        feedingSystemEditPane.refreshPane();
        if (feedingGroupsPane != null) {
            feedingGroupsPane.refresh();
        }

        if (feedingMaintenancePane != null) {
            feedingMaintenancePane.refresh();
        }
        refreshQuotationSystemGroupMaintenancePane();
    }

    @Override
    public void loadChildren() {
    }

    /**
     * The description includes getWorkspaceHeight(), so on an expanded row building this text also
     * reads the heights of the child panes.
     */
    @Override
    public String toString() {
        return "FeedingSystemPane{" + "quotation=" + getObject() + ", expanded=" + isExpanded() + ", selected=" + isSelected() + ", containerEditControlLoaded=" + isContainerEditControlLoaded() + ", childrenLoaded=" + isChildrenLoaded() + ", readOnly=" + isReadOnly() + ", workspaceHeight=" + getWorkspaceHeight() + ", alignment=" + StackPane.getAlignment(this) + ", margin=" + StackPane.getMargin(this) + ", quotationLastPosition=" + getQuotationLastPosition() + '}';
    }

}
