/*
 * Contract for dialogs that can fire a custom close event. Implementations supply only
 * onCloseActionProperty, and the default setter and getter delegate to it.
 */
package com.bralador.asq.client.ui;

import javafx.beans.property.ObjectProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;

public interface AsqDialog
{
    /**
     * A subtype of Event.ANY, so handlers registered for Event.ANY also receive it.
     */
    EventType<Event> ON_CLOSE_ACTION = new EventType<>(Event.ANY, "ON_CLOSE_DIALOG_ACTION");

    AsqController getController();

    void setController(AsqController controller);

    void setTitle(String title);

    void setContents();

    ObjectProperty<EventHandler<Event>> onCloseActionProperty();

    default void setOnCloseAction(EventHandler<Event> value)
    {
        onCloseActionProperty().set(value);
    }

    default EventHandler<Event> getOnCloseAction()
    {
        return onCloseActionProperty().get();
    }
}
