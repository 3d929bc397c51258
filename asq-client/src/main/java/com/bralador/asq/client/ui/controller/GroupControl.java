package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.ui.GraphicNode;
import com.bralador.asq.client.ui.Refreshable;

import javafx.beans.property.ObjectProperty;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Presentation layer controller interface that displays a group for a quotation
 * on the main window.
 */
public interface GroupControl extends Refreshable, GraphicNode {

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
     * Sets the parent of the group.
     *
     * @param parent the GroupsControl holding this group
     */
    void setParent(GroupsControl parent);

    /**
     * Backs getOnDoubleClick and setOnDoubleClick. It holds null when the builder was given no
     * handler.
     */
    ObjectProperty<EventHandler<Event>> onDoubleClickProperty();

    EventHandler<Event> getOnDoubleClick();

    /**
     * Sets the event handler which is executed when one double clicks on the
     * group.
     *
     * @param onDoubleClickAction the event handler to execute when the group is
     * double clicked
     */
    void setOnDoubleClick(EventHandler<Event> onDoubleClickAction);

}
