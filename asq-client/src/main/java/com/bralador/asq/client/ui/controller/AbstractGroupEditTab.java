/*
 * Base for group edit tabs: it holds the owning groups control and the edited group, shows the
 * last-updated label, and handles the Cancel, Save and Save-and-Close buttons. Cancel asks for
 * confirmation only when there are unsaved changes, then lets the parent reload the data and
 * closes the active edit control. Save runs only after an online check and calls saveAndRun with
 * no follow-up action. Save-and-Close sets savedAndClosedAction before taking the same path as
 * Save.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.Form;
import com.bralador.asq.client.util.ExtendedStringUtils;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

/**
 * Base implementation class, containing common fields and methods for tabs(panes) of group details.
 */
public abstract class AbstractGroupEditTab extends Form implements GroupEditTabControl {

    /**
     * The groups control that owns this tab; cancel, close and workspace-height calls all go
     * through its active edit control.
     */
    protected final GroupsControl parentControl;

    protected GroupModel group;
    protected boolean problems;

    /**
     * False after construction; set only by Save-and-Close, and cleared here only when the online
     * check fails.
     */
    protected boolean savedAndClosedAction;

    @FXML
    protected Text txtUpdated;

    @FXML
    protected GridPane gridPane;

    public AbstractGroupEditTab(final GroupsControl parentControl, final String sceneFile) {
        super(sceneFile);
        this.parentControl = parentControl;
        this.savedAndClosedAction = false;
    }

    @Override
    public final GroupModel getGroup() {
        return group;
    }

    @Override
    public void setGroup(final GroupModel group) {
        this.group = group;
    }

    @Override
    public void refresh() {
        // The group must be set before refresh; a null update time clears the label instead of
        // showing the prefix alone.
        if (group.getUpdated() != null) {
            txtUpdated.setText(resourceBundle.getString("groupEditPane.label.updated") + " "
                    + ExtendedStringUtils.convertDateTime(group.getUpdated()));
        } else {
            txtUpdated.setText("");
        }
    }

    @FXML
    protected final void handleBtnCancelAction(final ActionEvent event) {
        // A persisted tab has nothing to discard, so it closes without a dialog; declining the
        // dialog leaves the tab open.
        if (!isPersisted()) {
            final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            if (applicationService.showConfirmDialog(resourceBundle.getString("common.dialog.confirm.title"),
                    resourceBundle.getString("GroupEditPane.dialog.mesthead.dataChanged"),
                    resourceBundle.getString("GroupEditPane.dialog.warning.discardChanges"))) {
                cancel();
            }
        } else {
            closeActiveGroupEditControl();
        }
    }

    protected void closeActiveGroupEditControl() {
        // Closes the edit control first, then fires ON_CANCEL_ACTION from this tab so its
        // listeners learn of the cancellation.
        getParentGroupEditControl().close();
        Event.fireEvent(this, new Event(ON_CANCEL_ACTION));
    }

    @Override
    public void cancel() {
        // handle tab-independent default cancellation process in parent GroupsControl instance's method
        parentControl.cancel();
        // close also active GroupEditControl
        closeActiveGroupEditControl();
    }

    @FXML
    protected void handleBtnSaveAction(final ActionEvent event) {
        final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
        // Saving happens only when the online check passes. Otherwise nothing is saved and a
        // pending save-and-close is dropped.
        if (applicationService.checkOnline()) {
            save();
        } else {
            savedAndClosedAction = false;
        }
    }

    @FXML
    protected void handleBtnSaveAndCloseAction(final ActionEvent event) {
        // set savedAndClosedAction flag to true before calling save method
        savedAndClosedAction = true;
        // Goes through the same online check as Save, which resets the flag when the save is
        // skipped.
        handleBtnSaveAction(event);
    }

    @Override
    public GroupsControl getParentControl() {
        return parentControl;
    }

    @Override
    public GroupEditControl getParentGroupEditControl() {
        return parentControl.getActiveGroupEditControl();
    }

    @Override
    public void adjustWorkspaceHeight() {
        // Passes this tab's height to the active edit control; unless a subclass overrides
        // getWorkspaceHeight, that height is 0.0.
        parentControl.getActiveGroupEditControl().setWorkspaceHeight(getWorkspaceHeight());
    }

    @Override
    public boolean save() {
        // Null means there is no follow-up action to run after the save.
        return saveAndRun(null);
    }

    @Override
    public boolean hasProblems() {
        return problems;
    }

    @Override
    public double getWorkspaceHeight() {
        return 0.0;
    }

}
