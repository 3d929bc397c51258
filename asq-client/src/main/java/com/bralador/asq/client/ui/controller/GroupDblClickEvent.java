/*
 * Event that carries the GroupControl that was double clicked; the constructor sets only the event
 * type, so the control stays null until setGroupControl is called.
 */
package com.bralador.asq.client.ui.controller;

import javafx.event.Event;
import javafx.event.EventType;

public class GroupDblClickEvent extends Event {

    private GroupControl groupControl;

    private static final long serialVersionUID = -6110279305200772769L;

    public GroupDblClickEvent(EventType<? extends Event> et) {
        super(et);
    }

    public GroupControl getGroupControl() {
        return groupControl;
    }

    public void setGroupControl(GroupControl groupControl) {
        this.groupControl = groupControl;
    }
}
