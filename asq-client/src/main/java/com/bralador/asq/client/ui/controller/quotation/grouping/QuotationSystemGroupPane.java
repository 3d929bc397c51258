/*
 * Shows one quotation system group as a selectable pane in the workspace, with the group's
 * quotations loaded from the database as child controls. Loading runs a LoadQuotationsTask
 * filtered by the group and by the parent control's customer, farm or barn. On success it adds the
 * quotations as children, hands their models to the maintenance pane and re-places the workspace.
 * The summary and consumables buttons turn those quotations into multi-quotation reports, loading
 * them first if needed. Ungroup runs a QuotationSystemGroupingTask behind the global progress bar,
 * then refreshes the customer workspace.
 */
package com.bralador.asq.client.ui.controller.quotation.grouping;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.report.MultipleQuotationConsumableDeliveryReport;
import com.bralador.asq.client.report.MultipleQuotationMaintenancePlanReport;
import com.bralador.asq.client.report.Report;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.AsqDialogBuilder;
import com.bralador.asq.client.ui.controller.AbstractContainerPane;
import com.bralador.asq.client.ui.controller.AbstractSystemPane;
import com.bralador.asq.client.ui.controller.ContainerEditControl;
import com.bralador.asq.client.ui.controller.WorkspaceControl;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadQuotationsTask;
import com.bralador.asq.database.concurrency.QuotationSystemGroupingTask;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.utils.CollectionUtils;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QuotationSystemGroupPane extends AbstractContainerPane<QuotationSystemGroup> {

    @FXML
    private Text txtCaption;
    /**
     * Receives the loaded quotation models, follows this pane's readOnly state and adds its own
     * rounded height to the workspace height.
     */
    @FXML
    private QuotationSystemGroupMaintenancePane maintenancePane;
    @FXML
    private VBox quotationSystemGroupContent;
    @FXML
    private Button btnUngroup;

    public QuotationSystemGroupPane(WorkspaceController workspaceController, Stage stage, WorkspaceControl parentControl, boolean childrenLoaded) {
        super(workspaceController, stage, parentControl, childrenLoaded);
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        super.initialize(url, resourceBundle);
        //Hide the ungroup button while read-only
        btnUngroup.visibleProperty().bind(readOnly.not());
    }

    @Override
    protected void addTitledPaneExpandedPropertyListener() {
        // The quotation system pane buttons update is triggered by selecting/deselecting
        weak.addChangeListener(titledPane.expandedProperty(), (ChangeListener<Boolean>) (ov, oldValue, newValue) -> {
            //An attempt to expand the titled pane only selects this pane and restores the previous state
            setSelected(true);
            // Only an expand is undone: setting the old value (false) fires this listener again
            // with newValue false, so it stops after one more setSelected(true) instead of
            // looping.
            if (newValue) {
                titledPane.setExpanded(oldValue);
            }
        });
    }

    @Override
    protected String getSceneFile() {
        return "fxml/quotation/grouping/quotationSystemGroupPane.fxml";
    }

    @Override
    protected ContainerEditControl getContainerEditControl() {
        // Group panes have no container edit control.
        return null;
    }

    // Do nothing

    @Override
    protected void onEditPaneExpand(boolean expanded) {

    }

    @Override
    protected void onSetSelected(boolean selected) {
        // Clearing both lists also drops any other style classes, so after each call every node
        // holds exactly one of the two caption classes.
        captionPane.getStyleClass().clear();
        txtCaption.getStyleClass().clear();
        if (selected) {
            txtCaption.getStyleClass().add("selected-site-caption-pane-text");
            captionPane.getStyleClass().add("selected-caption-pane-closed");
        } else {
            txtCaption.getStyleClass().add("site-caption-pane-text");
            captionPane.getStyleClass().add("caption-pane-closed");
        }
        //Do not inform the edit pane.
    }

    @Override
    public void remove() {
        //Only here to implement the abstract method
    }

    @Override
    public void refresh() {
        //Only here to implement the abstract method
    }

    @Override
    public int getControlType() {
        return 6;
    }

    @Override
    public double getWorkspaceHeight() {
        return getWorkspaceHeight(null);
    }

    public double getWorkspaceHeight(List<WorkspaceControl> refreshChildControls) {//QuotationSystemGroup
        // Collapsed, only the 30-pixel caption counts; expanded, the maintenance pane and each
        // child are added. Example: maintenance pane 120.4 rounds to 120, two children of 50 each,
        // giving 30 + 120 + 100 = 250. A non-null argument replaces childControls for the sum.
        return isExpanded() ? (30 + calculateHeight(refreshChildControls != null ? refreshChildControls : childControls)) : (30);

    }

    private double calculateHeight(List<WorkspaceControl> childControls) {
        double height = getMaintenancePaneHeight();
        for (WorkspaceControl control : childControls) {
            height += control.getWorkspaceHeight();
        }
        return height;
    }

    public int getMaintenancePaneHeight() {
        // Gives 0 when the FXML field was not injected, so height sums still work.
        return maintenancePane == null ? 0 : (int) Math.round(maintenancePane.getWorkspaceHeight());
    }

    @Override
    public int getQuotationLastPosition() {
        // Subtracts the inherited quotationsSize from the child count, e.g. 5 children and 3
        // quotations give 2.
        return childControls.size() - quotationsSize;
    }

    private void loadAndLayoutQuotations() {
        LoadQuotationsTask loadQuotationsTask = prepareLoadQuotationsTask();
        // Runs once the task succeeds: the loaded quotations are sorted, added as child controls,
        // and their models passed on. readOnly is bound before refresh so the maintenance pane
        // redraws in the right mode, and placeControls comes last so the new child heights are
        // laid out.
        EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent stateEvent) -> {
            //Here the data has been loaded and needs to be added to the UI
            List<Quotation> quotations = loadQuotationsTask.getValue();
            List<QuotationModel> quotationModels = addChildQuotations(getSortedQuotations(quotations));
            maintenancePane.setQuotations(quotationModels);
            maintenancePane.readOnlyProperty().bind(readOnly);
            maintenancePane.refresh();
            workspaceController.placeControls();

        };
        // Submitting alone does not start the task; executeSubmittedTasks runs it.
        DatabaseExecutor.getInstance().submitDbTask(loadQuotationsTask, successEventHandler);
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    private LoadQuotationsTask prepareLoadQuotationsTask() {
        LoadQuotationsTask loadQuotationsTask = new LoadQuotationsTask();
        loadQuotationsTask.setQuotationSystemGroupCriteria(getObject());
        // The parent's control type decides which extra filter applies and which entity type the
        // parent object is cast to; any other type leaves only the group filter.
        switch (parentControl.getControlType()) {
            case 0:
                Customer customer = (Customer) parentControl.getObject();
                loadQuotationsTask.setCustomerCriteria(customer);
                break;

            case 1:
                Farm farm = (Farm) parentControl.getObject();
                loadQuotationsTask.setFarmCriteria(farm);
                break;

            case 2:
                Barn barn = (Barn) parentControl.getObject();
                loadQuotationsTask.setBarnCriteria(barn);
                break;
            default:
        }
        return loadQuotationsTask;
    }

    @Override
    public void loadChildren() {
        log.debug("Loading children from database");
        // The flag is set before the asynchronous load finishes, so from here the report buttons
        // read the child controls directly.
        childrenLoaded = true;
        loadAndLayoutQuotations();
    }

    @Override
    protected void loadAndProcessChildren() {
        // The base class loading runs first, then the quotations of this group are loaded.
        super.loadAndProcessChildren();
        loadAndLayoutQuotations();
    }

    @FXML
    protected void btnSummaryClick(ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // With children loaded, the report uses the existing child controls; otherwise the
        // quotations are loaded first and the report opens only after the pane has been updated.
        if (childrenLoaded) {
            List<QuotationModel> quotationModels = getQuotations();
            showMaintenancePlanReport(quotationModels, applicationService);
        } else {
            LoadQuotationsTask loadQuotationsTask = prepareLoadQuotationsTask();
            EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent stateEvent) -> {
                //Here the data has been loaded and needs to be added to the UI
                List<Quotation> quotations = loadQuotationsTask.getValue();
                // Unlike loadAndLayoutQuotations, this adds the quotations in the order the task
                // returns them, unsorted.
                List<QuotationModel> quotationModels = addChildQuotations(quotations);
                // Set inside the handler, so later clicks skip the database load and reuse the
                // child controls.
                childrenLoaded = true;
                maintenancePane.setQuotations(quotationModels);
                maintenancePane.readOnlyProperty().bind(readOnly);
                maintenancePane.refresh();
                workspaceController.placeControls();
                // The report gets the same models the maintenance pane just received.
                showMaintenancePlanReport(quotationModels, applicationService);
            };
            DatabaseExecutor.getInstance().submitDbTask(loadQuotationsTask, successEventHandler);
            DatabaseExecutor.getInstance().executeSubmittedTasks();
        }
    }

    private void showMaintenancePlanReport(List<QuotationModel> quotations, ApplicationService applicationService) {
        // Builds one report over every quotation passed in.
        Report report = MultipleQuotationMaintenancePlanReport.Builder
                .newMultiQuotationReport(quotations)
                .build();
        // The preview dialog is owned by the main stage and titled from the resource bundle.
        AsqDialogBuilder.createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
                .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                .show(true);
    }

    @FXML
    protected void btnConsumablesClick(ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Follows the same load-or-reuse path as the summary button, ending in the consumable
        // delivery report.
        if (childrenLoaded) {
            List<QuotationModel> quotationModels = getQuotations();
            showConsumableDeliveryReport(quotationModels, applicationService);
        } else {
            LoadQuotationsTask loadQuotationsTask = prepareLoadQuotationsTask();
            EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent stateEvent) -> {
                //Here the data has been loaded and needs to be added to the UI
                List<Quotation> quotations = loadQuotationsTask.getValue();
                List<QuotationModel> quotationModels = addChildQuotations(quotations);
                childrenLoaded = true;
                maintenancePane.setQuotations(quotationModels);
                maintenancePane.readOnlyProperty().bind(readOnly);
                maintenancePane.refresh();
                workspaceController.placeControls();
                showConsumableDeliveryReport(quotationModels, applicationService);
            };
            DatabaseExecutor.getInstance().submitDbTask(loadQuotationsTask, successEventHandler);
            DatabaseExecutor.getInstance().executeSubmittedTasks();
        }
    }

    private void showConsumableDeliveryReport(List<QuotationModel> quotations, ApplicationService applicationService) {
        Report report = MultipleQuotationConsumableDeliveryReport.Builder
                .newMultiQuotationReport(quotations)
                .build();
        AsqDialogBuilder.createPreviewReportDialog(applicationService.getMainSceneController().getStage(), report)
                .withTitle(resourceBundle.getString("PreviewReportController.title.previewReport"))
                .show(true);
    }

    private List<QuotationModel> getQuotations() {
        List<QuotationModel> quotations = new ArrayList<>();
        // Children that are not system panes are skipped, and the result keeps the child order.
        for (WorkspaceControl childControl : childControls) {
            if (childControl instanceof AbstractSystemPane) {
                log.debug("child of type AbstractSystemPane");
                //Each system pane holds one quotation
                AbstractSystemPane<? extends QuotationModel> systemPane = (AbstractSystemPane) childControl;
                QuotationModel quotation = systemPane.getObject();
                quotations.add(quotation);
            }
        }
        return quotations;
    }

    @FXML
    protected void btnUngroupClick(ActionEvent event) {
        ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Does nothing when the online check fails.
        if (!applicationService.checkOnline()) {
            return;
        }
        // Gives an empty count when there are no child controls, else the count as text, e.g. 4
        // children give "4"; it fills the confirmation message.
        String quotationsInGroup = "" + (CollectionUtils.isEmpty(childControls) ? "" : childControls.size());
        // Ungrouping starts only after the user confirms.
        if (applicationService.showConfirmDialog(MessageFormat.format(resourceBundle.getString("QuotationSystemGroupPane.confirm.performUngrouping"), quotationsInGroup))) {
            // The progress property must be unbound before setValue, because a bound JavaFX
            // property cannot be set; -1 makes the bar indeterminate.
            applicationService.getGlobalProgressBar().progressProperty().unbind();
            applicationService.getGlobalProgressBar().progressProperty().setValue(-1.0);
            applicationService.showGlobalProgressBar("QuotationSystemGroupPane.progress.disbandingQuotationGroup");
            QuotationSystemGroupingTask task = new QuotationSystemGroupingTask("Disband QuotationGroup");
            task.setQuotationSystemGroup(getObject());
            EventHandler<WorkerStateEvent> successEventHandler = (WorkerStateEvent stateEvent) -> {
                applicationService.hideGlobalProgressBar();
                // After a successful disband the whole customer workspace is rebuilt, so this pane
                // and its children get replaced.
                workspaceController.getParentControl().refreshCustomerWorkspace(null, null, null);
            };
            // On failure only the progress bar is hidden and the workspace stays as it was.
            EventHandler<WorkerStateEvent> failedEventHandler = (WorkerStateEvent stateEvent) -> {
                applicationService.hideGlobalProgressBar();
            };
            DatabaseExecutor.getInstance().submitDbTask(task, successEventHandler, failedEventHandler);
            DatabaseExecutor.getInstance().executeSubmittedTasks();
        }
    }

    @Override
    public void setExpanded(Boolean expanded) {
        expandedProperty().set(expanded);
        // isExpanded reads the property set on the line above, so contents, group content and
        // maintenance pane all follow the new state.
        contentsPane.setVisible(isExpanded());
        contentsPane.setPrefHeight(0);
        quotationSystemGroupContent.setVisible(isExpanded());
        if (isExpanded()) {
            maintenancePane.expand();
        } else {
            maintenancePane.collapse();
        }
        // Layout is requested and run at once so the new visibility takes effect before children
        // load and the workspace lays out again.
        requestLayout();
        layoutChildren();
        // Also trigger loading of child controls.
        if (isExpanded()) {
            // Child loading is triggered only on expand; collapsing keeps any children already
            // loaded.
            loadChildControls();
        }
        // The workspace lays out again on expand and on collapse, since this pane's height changes
        // between 30 and the full height.
        workspaceController.layoutControls();
    }

    public QuotationSystemGroupMaintenancePane getMaintenancePane() {
        return maintenancePane;
    }
}
