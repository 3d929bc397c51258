package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.DisposableContainer;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.Expandable;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.Refreshable;
import com.bralador.asq.client.ui.controller.milking.AdvisoryServicesCalendarPane;

import javafx.event.EventTarget;
import javafx.fxml.Initializable;
import javafx.stage.Stage;

/**
 * Controller for the groups area. It combines initialization, expand, refresh, edit, rendering and
 * disposal with access to the related system, maintenance and calendar controls.
 */
public interface GroupsControl extends Initializable, EventTarget, Expandable, Refreshable, Editable, GraphicNode,
        DisposableContainer {

    /**
     * Returns the group currently selected in this control.
     */
    GroupModel getActiveGroup();

    void setActiveGroup(GroupModel activeGroup);

    /**
     * Cancels editing the {@link GroupsControl}
     */
    @Override
    void cancel();

    /**
     * @return the active {@link GroupEditControl}
     */
    GroupEditControl getActiveGroupEditControl();

    /**
     * @return the {@link SystemControl}
     */
    SystemControl getSystemControl();

    /**
     * Sets the system control returned by getSystemControl.
     */
    void setSystemControl(SystemControl systemControl);

    /**
     * @return the {@link SystemEditControl}
     */
    SystemEditControl getSystemEditControl();

    /**
     * @return Returns the {@link MaintenancePaneControl}
     */
    MaintenancePaneControl getMaintenancePaneControl();

    /**
     * @return Returns the {@link AdvisoryServicesCalendarPane}
     */
    AdvisoryServicesCalendarPane getAdvisoryServicesCalendarPane();

    /**
     * @return The height of the workspace.
     */
    double getWorkspaceHeight();

    /**
     * Adjusts the workspace height of the {@link GroupsControl}
     */
    void adjustWorkspaceHeight();

    /**
     * Resource path of the FXML layout for this control.
     */
    String getSceneFile();

    /**
     * Returns the currently active stage, either the current program {@link Stage} or an opened popup {@link Stage}.
     *
     * @return the currently active {@link Stage}
     */
    Stage getStage();
}
