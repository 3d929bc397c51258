/*
 * An event carrying one item and its checked state, fired with the ON_MULTI_CHOICE_CHECK_CLICK
 * type.
 */
package com.bralador.asq.client.ui.component;

import javafx.event.Event;
import javafx.event.EventType;

public class AsqMultiCheckClickEvent<T> extends Event 
{

	private static final long serialVersionUID = 7601410860719773167L;

    /**
     * A subtype of Event.ANY. Handlers must register for this type to receive the event.
     */
    public static final EventType<Event> ON_MULTI_CHOICE_CHECK_CLICK =
            new EventType<>(Event.ANY, "ON_MULTI_CHOICE_CLICK");
    
    private T t;
    /**
     * A boxed Boolean, so it stays null until setChecked is called.
     */
    private Boolean checked;
    
    public AsqMultiCheckClickEvent()
    {
       super(ON_MULTI_CHOICE_CHECK_CLICK);
    }

	public T getObject() {
		return t;
	}

	public void setObject(T t) {
		this.t = t;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	
}
