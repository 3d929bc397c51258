package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.Editable;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.Refreshable;

import javafx.beans.property.ObjectProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;

/**
 * Edit pane controller interface for a group contained within a quotation.
 */
public interface GroupEditControl extends Refreshable, Editable, GraphicNode {

    // definitions ------------------------------------------------------------
    EventType<Event> ON_CLOSE_ACTION = new EventType<>(Event.ANY, "ON_GROUP_EDIT_PANE_CLOSE_ACTION");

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
     * Closes the current 'GroupEditPane'.
     */
    void close();

    // -------------------------------------------------------------------------
    // default method implementations
    // -------------------------------------------------------------------------
    /**
     * Refreshes the content of the group's tab pane to include the latest
     * updates in the tabs. Should be implemented whenever a group contains tabs
     * to dynamically update.
     */
    default void refreshTabs() {
        // Groups with tabs to update must override this. Calling it on any other group throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported for this group.");
    }

    // -------------------------------------------------------------------------
    // properties
    // -------------------------------------------------------------------------
    ObjectProperty<EventHandler<Event>> onCloseActionProperty();

    /**
     * Implementers supply only the property, and these accessors delegate to it. Setting null
     * removes the handler.
     */
    default void setOnCloseAction(EventHandler<Event> value) {
        onCloseActionProperty().set(value);
    }

    default EventHandler<Event> getOnCloseAction() {
        return onCloseActionProperty().get();
    }

    /**
     * Same delegation as the close action. The builder sets this only for some grouping types, so
     * it may stay null.
     */
    ObjectProperty<EventHandler<Event>> onSavedActionProperty();

    default void setOnSavedAction(EventHandler<Event> value) {
        onSavedActionProperty().set(value);
    }

    default EventHandler<Event> getOnSavedAction() {
        return onSavedActionProperty().get();
    }

    /**
     * Same delegation as the close action, backed by the cancel property.
     */
    ObjectProperty<EventHandler<Event>> onCancelActionProperty();

    default void setOnCancelAction(EventHandler<Event> value) {
        onCancelActionProperty().set(value);
    }

    default EventHandler<Event> getOnCancelAction() {
        return onCancelActionProperty().get();
    }

    /**
     * The getter returns a primitive double, while the setter takes a boxed Double.
     */
    double getWorkspaceHeight();

    void setWorkspaceHeight(Double workspaceHeight);

}
