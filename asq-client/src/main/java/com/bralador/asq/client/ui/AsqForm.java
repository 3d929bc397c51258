/*
 * A form contract in which validity and persisted state are kept in two BooleanProperty objects
 * that each implementation supplies, with default methods reading and writing through them; two
 * event types signal cancel and save.
 */
package com.bralador.asq.client.ui;

import javafx.beans.property.BooleanProperty;
import javafx.event.Event;
import javafx.event.EventType;

public interface AsqForm extends AsqComponent, Validatable, Editable, Hidable {

	public static final EventType<Event> ON_CANCEL_ACTION = new EventType<>(Event.ANY, "ON_FORM_CANCEL_ACTION");

	public static final EventType<Event> ON_SAVED_ACTION = new EventType<>(Event.ANY, "ON_FORM_SAVED_ACTION");

	public static final String DEFAULT_VALIDATION_MESSAGE = "common.error.inputInvalid";

	public BooleanProperty formValidProperty();

	/**
	 * BooleanProperty.setValue stores null as false, so setFormValid(null) marks the form invalid.
	 */
	default void setFormValid(Boolean formValid) {
		formValidProperty().setValue(formValid);
	}

	default boolean isFormValid() {
		return formValidProperty().getValue();
	}
	
	public BooleanProperty formPersistedProperty();

	@Override
	default boolean isPersisted() {
		return formPersistedProperty().getValue();
	}

	default boolean isBusinessDataValid() {
		return true;
	}

	/**
	 * These three defaults throw UnsupportedOperationException, so a form that shows validation
	 * messages must override them.
	 */
	default void showValidationMessage(String message) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	default void hideValidationMessage() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	default void clearValidations() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
