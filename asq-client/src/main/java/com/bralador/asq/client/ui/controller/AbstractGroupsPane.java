package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.ui.controller.main.WorkspaceController;
import com.bralador.asq.client.ui.controller.milking.AdvisoryServicesCalendarPane;
import com.bralador.asq.client.util.PlatformHelper;
import com.bralador.asq.database.concurrency.DatabaseExecutor;
import com.bralador.asq.database.concurrency.LoadSubsystemGroupsTask;
import com.bralador.asq.database.concurrency.ReloadQuotationDetailsTask;

import java.util.Iterator;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

/**
 * This class defines the elements shared by the panes showing the groups of a quotation.
 *
 */
@Slf4j
public abstract class AbstractGroupsPane extends AbstractComponent implements GroupsControl {

    // Triangle-shaped arrow icons used to expand or collapse groupsPane.
    private static final String IMG_ARROW_UP = "/img/arrow-up.png";

    private static final String IMG_ARROW_DOWN = "/img/arrow-down.png";

    protected GroupModel activeGroup;

    protected QuotationModel quotation;

    protected ObservableList<GroupModel> groups;

    protected boolean editMode;

    protected GroupEditControl activeGroupEditControl;

    protected WorkspaceController workspaceController;

    protected Stage stage;

    protected ChangeListener<Boolean> dataLoadedListener;

    protected SystemControl systemControl;

    // parent grid containing the GroupPanes
    @FXML
    protected StackPane groupsPane;

    @FXML
    protected GridPane gridPane;

    // triangle-shaped arrow used to expand and collapse group list
    @FXML
    protected ImageView imgGroupListArrow;

    /**
     * Starts collapsed, so the first toggle expands.
     */
    protected boolean isGroupListCollapsed = true;

    /**
     * Toggle between collapsed and expanded state of grouping list area.
     */
    @FXML
    protected void handleGroupListExpandCollapse(final Event event) {
        if (isGroupListCollapsed) {
            isGroupListCollapsed = false;
            // The arrow image is optional, and the toggle works without it.
            if (imgGroupListArrow != null) {
                imgGroupListArrow.setImage(new Image(IMG_ARROW_UP));
            }
            expand();
        } else {
            isGroupListCollapsed = true;
            if (imgGroupListArrow != null) {
                imgGroupListArrow.setImage(new Image(IMG_ARROW_DOWN));
            }
            // Collapsing while editing first cancels, which reloads the quotation from the
            // database and so drops unsaved edits.
            if (editMode) {
                cancel();
                editMode = false;
            }
            collapse();
            // setEmpty does not resize, so the height is recomputed here. With no row constraints
            // left it shrinks to the 25 px arrow row.
            adjustWorkspaceHeight();
        }
    }

    @Override
    public String getSceneFile() {
        return "fxml/groupsPane.fxml";
    }

    @Override
    public final GroupModel getActiveGroup() {
        return activeGroup;
    }

    @Override
    public final void setActiveGroup(final GroupModel group) {
        activeGroup = group;
    }

    public final QuotationModel getQuotation() {
        return quotation;
    }

    public final void setQuotation(final QuotationModel quotation) {
        this.quotation = quotation;
    }

    @Override
    public final GroupEditControl getActiveGroupEditControl() {
        return activeGroupEditControl;
    }

    @Override
    public double getWorkspaceHeight() {
        if (!editMode) {
            // 25 px for the arrow row plus 236 px per grid row. For example, two rows give 25 +
            // 472 = 497.
            return 25 + gridPane.getRowConstraints().size() * 236.0;
        } else {
            return 25 + activeGroupEditControl.getWorkspaceHeight();
        }
    }

    protected void switchToEditMode() {
        editMode = true;

        // listener for GroupEditControl's OnClose event
        final EventHandler<Event> closeHandler = t -> {
            log.debug("handle MinimizeClick");
            switchToGroupsModeListenerWrapper();
        };

        // listener for GroupEditControl's OnSaved event
        final EventHandler<Event> savedHandler = t -> activeGroupEditControl.refresh();

        // Built from the current activeGroup, so the double-click handler sets that before calling
        // here.
        activeGroupEditControl = GroupControlBuilder.create().withParent(this)
                .withReadOnly(this.readOnly.getValue()).withOnCloseAction(closeHandler).withOnSavedAction(savedHandler)
                .withGroup(activeGroup).buildEditPane();

        if (!gridPane.getChildren().isEmpty()) {
            PlatformHelper.deepClearChildren(gridPane);
        }
        final double height = activeGroupEditControl.getWorkspaceHeight();
        // The single row replaces the old ones only when constraints exist. In edit mode
        // adjustWorkspaceHeight reads the first constraint, so one must be present.
        if (!gridPane.getRowConstraints().isEmpty()) {
            gridPane.getRowConstraints().clear();
            final RowConstraints row = new RowConstraints(height);
            gridPane.getRowConstraints().add(row);
        }
        // Spans all three group columns, 0 to 2.
        GridPane.setColumnSpan(activeGroupEditControl.getNode(), 3);
        GridPane.setValignment(activeGroupEditControl.getNode(), VPos.TOP);
        gridPane.add(activeGroupEditControl.getNode(), 0, 0);
        adjustWorkspaceHeight();
    }

    protected void switchToGroupsMode() {
        editMode = false;
        if (!gridPane.getChildren().isEmpty()) {
            PlatformHelper.deepClearChildren(gridPane);
        }
        // Add rows for GroupPanes
        if (!gridPane.getRowConstraints().isEmpty()) {
            gridPane.getRowConstraints().clear();
        }
        // The first row is added up front only when groups exist. An empty list leaves no rows and
        // a total height of 25.
        if (!groups.isEmpty()) {
            final RowConstraints r = new RowConstraints(236.0);
            gridPane.getRowConstraints().add(r);
        }
        // listener for GroupPane "double-click" event
        final EventHandler<Event> doubleClickHandler = event -> {
            log.debug("handle GroupControl onDblClick event");
            if (event instanceof GroupDblClickEvent) {
                // set active group
                final GroupDblClickEvent dblClickEvent = (GroupDblClickEvent) event;
                setActiveGroup(dblClickEvent.getGroupControl().getGroup());
                // switch GroupsPane to edit-mode
                switchToEditMode();
            } else {
                // Group panes always fire GroupDblClickEvent for ON_DOUBLE_CLICK, so any other
                // event type here is a programming error.
                throw new AssertionError("Unexpected type: " + event);
            }
        };
        // create builder stub, containing common properties for all GroupPanes to be created
        final GroupControlBuilder builder = GroupControlBuilder.create().withParent(this)
                .withOnDoubleClickAction(doubleClickHandler);
        // go over all groups and populate GridPane GroupPanes
        int x = 0;
        int y = 0;
        // Three columns, 0 to 2. After the third pane in a row a new row is added, but only if
        // more groups follow. For example, seven groups give rows of 3, 3 and 1.
        int maxX = 2;
        for (Iterator<GroupModel> iterator = groups.iterator(); iterator.hasNext();) {
            final GroupModel group = iterator.next();
            // Type 7 groups get no pane of their own. The type 6 pane's total already includes the
            // first of them.
            if (group.getGroupingType().equals(7)) continue;
            final GroupControl groupPane = builder.withGroup(group).buildPane();
            gridPane.add(groupPane.getNode(), x, y);
            x++;
            if (x > maxX && iterator.hasNext()) {
                final RowConstraints r = new RowConstraints(236.0);
                gridPane.getRowConstraints().add(r);
                x = 0;
                y++;
            }
        }
        adjustWorkspaceHeight();
    }

    /**
     * Registers a listener for the executor's work completion, which calls switchToGroupsMode()
     * and unregisters itself once the work is completed.
     */
    protected void switchToGroupsModeListenerWrapper() {
        // The listener is created once and reused on later registrations. It runs
        // switchToGroupsMode on the first completion after each registration.
        if (dataLoadedListener == null) {
             dataLoadedListener = (ov, oldValue, newValue) -> {
                 log.debug("workCompletedProperty {}->{}", oldValue, newValue);
                 if (newValue) {
                     // unregister the listener so that it runs only once
                     DatabaseExecutor.getInstance().unregisterWorkCompletedListener(dataLoadedListener);
                     PlatformHelper.run(this::switchToGroupsMode, true);
                 }
             };
        }
        DatabaseExecutor.getInstance().registerWorkCompletedListener(dataLoadedListener);
    }

    @Override
    public void adjustWorkspaceHeight() {
        log.debug("calling GroupsControl.adjustWorkspaceHeight()...");
        double groupsHeight;
        if (editMode) {
            groupsHeight = activeGroupEditControl.getWorkspaceHeight();
            // adjust only internal grid's single row height
            final RowConstraints row = gridPane.getRowConstraints().getFirst();
            // Pref, min and max are pinned together so the row neither stretches nor shrinks away
            // from the edit control's height.
            row.setPrefHeight(groupsHeight);
            row.setMinHeight(groupsHeight);
            row.setMaxHeight(groupsHeight);
        } else {
            // adjust the height of whole groups pane according to number of groups
            // rows, equal to number of constraints attached to gridPane
            groupsHeight = gridPane.getRowConstraints().size() * 236.0;
        }
        log.debug("groupsHeight={}", groupsHeight);
        // add a space for arrow row to groups total height
        groupsPane.setPrefHeight(25 + groupsHeight);
        // The workspace re-layout must follow so the new pane height takes effect.
        workspaceController.layoutControls();
    }

    public final void setWorkspaceController(final WorkspaceController workspaceController) {
        this.workspaceController = workspaceController;
    }

    /**
     * Refresh the active GroupEditControl or, in groups mode, all GroupPanes.
     */
    @Override
    public final void refresh() {
        if (editMode) {
            activeGroupEditControl.refresh();
        } else {
            // In groups mode every grid child is a group pane, so the cast holds.
            for (final Node node : gridPane.getChildren()) {
                final GroupControl groupPane = (GroupControl) node;
                groupPane.refresh();
            }
        }
    }

    /**
     * Initialize GridPane with GroupPanes, loading the subsystem groups first if needed.
     */
    @Override
    public final void expand() {
        // A partially loaded quotation gets its subsystem groups loaded with the executor locked.
        // Otherwise groups are taken straight from the quotation, which must then be non-null.
        log.debug("expand");
        // Display all groups (expanded mode)
        if (quotation != null && quotation.isPartiallyLoaded()) {
            // lock executor to prevent reading missing data from database before details loading is done
            DatabaseExecutor.getInstance().lockExecutor();
            // load and process subsystem's groups; switch to groups mode after processing is done by executor
            loadAndProcessSubsystemGroups();
        } else {
            // load quotation's subsystem groups and run method to switch to groups mode in JavaFX thread
            groups = FXCollections.observableList(quotation.getGroups());
            PlatformHelper.run(this::switchToGroupsMode, true);
        }
    }

    /**
     * Hide GroupPanes.
     */
    @Override
    public final void collapse() {
        log.debug("collapse");
        setEmpty();
    }

    /**
     * Clear GridPane with GroupPanes and set to empty mode.
     */
    protected void setEmpty() {
        // Children are deep-cleared before the rows are dropped. Each step is skipped when there
        // is nothing to clear.
        if (!gridPane.getChildren().isEmpty()) {
            PlatformHelper.deepClearChildren(gridPane);
        }
        if (!gridPane.getRowConstraints().isEmpty()) {
            gridPane.getRowConstraints().clear();
        }
    }

    @Override
    public void dispose() {
        // After dispose the grid is null, so refresh, expand, collapse and resizing must not be
        // called.
        workspaceController = null;
        quotation = null;
        activeGroupEditControl = null;
        groupsPane = null;
        gridPane = null;
    }

    @Override
    public void cancel() {
        reloadQuotationFromDb();
    }

    private void reloadQuotationFromDb() {
        // Submit a task to reload quotation details from DB to cancel their
        // modifications performed by user
        final ReloadQuotationDetailsTask reloadQuotationDetailsTask = new ReloadQuotationDetailsTask();
        reloadQuotationDetailsTask.setQuotationCriteria(quotation.getStoredQuotation());
        // The handler chains into reloadAndProcessSubsystemGroups, which releases the lock taken
        // below.
        final EventHandler<WorkerStateEvent> successEventHandler = event -> {
            reloadQuotationDetailsTask.getValue();
            log.debug("Quotation reloaded from database");
            // load and process subsystemGroups
            reloadAndProcessSubsystemGroups();
        };
        DatabaseExecutor.getInstance().submitDbTask(reloadQuotationDetailsTask, successEventHandler);
        // lock executor and trigger processing of submitted tasks to prevent
        // concurrent tasks execution before firing quotation details refresh
        DatabaseExecutor.getInstance().lockExecutor();
        DatabaseExecutor.getInstance().executeSubmittedTasks();
    }

    protected void reloadAndProcessSubsystemGroups() {
        // With no quotation nothing is loaded, but the caller's executor lock is still released
        // and queued tasks still run.
        if (quotation == null) {
            DatabaseExecutor.getInstance().unlockExecutor();
            DatabaseExecutor.getInstance().executeSubmittedTasks();
        } else {
            // Submit a task to load subsystem's groups of quotation
            final LoadSubsystemGroupsTask loadSubsystemGroupsTask = new LoadSubsystemGroupsTask();
            loadSubsystemGroupsTask.setQuotationCriteria(quotation);
            // The lock is released only in this success handler, after groups and the maintenance
            // pane are updated.
            final EventHandler<WorkerStateEvent> successEventHandler = event -> {
                // Now reload quotation details from loaded subsystem groups and publish
                quotation.reloadDetails(loadSubsystemGroupsTask.getValue());
                // set observable list of subsystem's group the same as obtained by loading task (to
                // prevent 'lost' of this list later and provide that call quotation.getGroups() will
                // return same list)
                groups = FXCollections.observableList(quotation.getGroups());

                // reset quotation in Maintenance pane to update it after cancellation
                systemControl.getMaintenancePaneControl().setQuotation(quotation);
                systemControl.getMaintenancePaneControl().refresh();
                log.debug("Subsystem groups' list of quotation was obtained. "
                		+ "{} group(s) found", groups.size());

                DatabaseExecutor.getInstance().unlockExecutor();
            };
            DatabaseExecutor.getInstance().submitDbTask(loadSubsystemGroupsTask, successEventHandler);
            DatabaseExecutor.getInstance().executeSubmittedTasks();
        }
    }

    protected void loadAndProcessSubsystemGroups() {
        // Same release path as reloadAndProcessSubsystemGroups when there is no quotation.
        if (quotation == null) {
            DatabaseExecutor.getInstance().unlockExecutor();
            DatabaseExecutor.getInstance().executeSubmittedTasks();
        } else {
            // Submit a task to load subsystem's groups of quotation
            final LoadSubsystemGroupsTask loadSubsystemGroupsTask = new LoadSubsystemGroupsTask();
            loadSubsystemGroupsTask.setQuotationCriteria(quotation);
            final EventHandler<WorkerStateEvent> successEventHandler = event -> {
                // Now populate quotation details (loaded only "low" data) with just loaded subsystem groups
                // restoring also "low" details (loaded before)
                quotation.fillDetails(loadSubsystemGroupsTask.getValue());
                // set observable list of subsystem's group the same as obtained by loading task (to
                // prevent 'lost' of this list later and provide that call quotation.getGroups() will
                // return same list)
                groups = FXCollections.observableList(quotation.getGroups());

                log.debug("Subsystem groups' list of quotation was obtained. "
                        + "{} group(s) found", groups.size());
                DatabaseExecutor.getInstance().unlockExecutor();

            };
            DatabaseExecutor.getInstance().submitDbTask(loadSubsystemGroupsTask, successEventHandler);
            DatabaseExecutor.getInstance().executeSubmittedTasks();
            // Registered after the tasks are queued, so switchToGroupsMode waits for the
            // executor's work to complete instead of running now with groups unset.
            PlatformHelper.run(this::switchToGroupsModeListenerWrapper, true);
        }
    }

    @Override
    public final Stage getStage() {
        return stage;
    }

    public final void setStage(final Stage stage) {
        this.stage = stage;
    }

    @Override
    public final Node getNode() {
        return this;
    }


    @Override
    public final SystemControl getSystemControl() {
        return systemControl;
    }

    @Override
    public final void setSystemControl(final SystemControl systemControl) {
        this.systemControl = systemControl;
    }

    @Override
    public final SystemEditControl getSystemEditControl() {
        // These getters delegate to systemControl, which must be set before any of them is used.
        return systemControl.getSystemEditControl();
    }

    @Override
    public final MaintenancePaneControl getMaintenancePaneControl() {
        return systemControl.getMaintenancePaneControl();
    }

    @Override
    public AdvisoryServicesCalendarPane getAdvisoryServicesCalendarPane() {
        return systemControl.getAdvisoryServicesCalendarPane();
    }
}
