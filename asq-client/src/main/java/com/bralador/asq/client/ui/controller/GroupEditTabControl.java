package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.Refreshable;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Tab controller interface for the group edit pane.
 */
public interface GroupEditTabControl extends Refreshable, Editable, GraphicNode {

    // definitions ------------------------------------------------------------
    int SUBSYSTEMS_TAB = 0;
    /**
     * Tab index constants.
     */
    int PARTSCONSUMABLES_TAB = 1;
    int SERVICETASKS_TAB = 2;

    int UDDER_HYGIENE_TEATDIPS_TAB = 3;
    int UDDER_HYGIENE_TOWELS_TAB = 4;
    /**
     * ADDITIONAL_ARTICLES_TAB and LINER_GUIDE_TAB share the value 5. The number alone cannot tell
     * them apart, and the two cannot be case labels of the same switch.
     */
    int ADDITIONAL_ARTICLES_TAB = 5;
    int LINER_GUIDE_TAB = 5;

    /**
     * Sets the data model of the current group.
     *
     * @param group business data model object of the current group
     */
    void setGroup(GroupModel group);

    /**
     * Retrieves the business data model of the current group.
     *
     * @return the group to display
     */
    GroupModel getGroup();

    /**
     * Saves the contents of the current edit pane, if valid. The contents shall
     * be saved and after this the associated runnable action will be executed.
     *
     * @param action the code that will be executed after the contents are
     * saved
     * @return true if the save was successful
     */
    default boolean saveAndRun(Runnable action) {
        // Tabs that save must override this. The default always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Saves the contents of the current edit pane, if valid.
     *
     * @return true if the save was successful
     */
    default boolean save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Indicates whether the asset edit panes in the table contain problems.
     *
     * @return true if the table contains asset edit panes with problems,
     * otherwise false
     */
    default boolean hasProblems() {
        // Tabs without asset edit panes report no problems by default.
        return false;
    }

    // -------------------------------------------------------------------------
    // default method implementations
    // -------------------------------------------------------------------------
    /**
     * Property indicating the action that shall be fired when the contents are
     * not saved.
     *
     * @return the property indicating the action that shall be fired when the
     * contents are not saved
     */
    default ObjectProperty<EventHandler<Event>> onCancelActionProperty() {
        // Because this default throws, the default cancel setter and getter below also throw
        // unless this is overridden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    default void setOnCancelAction(EventHandler<Event> value) {
        onCancelActionProperty().set(value);
    }

    default EventHandler<Event> getOnCancelAction() {
        return onCancelActionProperty().get();
    }

    /**
     * Property indicating the action that shall be fired when the contents are
     * saved.
     *
     * @return the property indicating the action that shall be fired when the
     * contents are saved
     */
    default ObjectProperty<EventHandler<Event>> onSavedActionProperty() {
        // Because this default throws, the default saved setter and getter below also throw unless
        // this is overridden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    default void setOnSavedAction(EventHandler<Event> value) {
        onSavedActionProperty().set(value);
    }

    default EventHandler<Event> getOnSavedAction() {
        return onSavedActionProperty().get();
    }

    /**
     * Property indicating the readonly state of the group edit pane.
     *
     * @return the property indicating the readonly state of the group edit pane
     */
    @Override
    default BooleanProperty readOnlyProperty() {
        // Overrides the Editable property with one that always throws. Tabs that track read-only
        // state must override it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Gets the parent context.
     *
     * @return the parent context of type &lt;GroupsControl&gt;
     */
    default GroupsControl getParentControl() {
        // Always throws unless overridden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    default GroupEditControl getParentGroupEditControl() {
        // Always throws unless overridden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    int getEditTabType();

    /**
     * Returns the height of the client's current work area.
     *
     * @return the client work area height of the current pane/tab
     */
    double getWorkspaceHeight();

    /**
     * Adjusts the desired height of the workspace according to the actual number
     * of asset edit panes.
     */
    default void adjustWorkspaceHeight() {
        // Tabs that size to their asset edit panes must override this. The default always throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Registers the edit tab as a parent to this change listener.
     */
    default void assignChangeListeners() {
        // Always throws unless overridden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Refreshes the notes view.
     */
    void refreshNotes();

    /**
     * Refreshes the selected asset or its compatibility list depending on the
     * tab in focus.
     */
    default void refreshAssetSelection() {
        // Always throws unless overridden.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
