/*
 * Contract for date inputs: text input plus LocalDate selection, a switch for showing the year in
 * the edit text, and queries on the current validation message.
 */
package com.bralador.asq.client.ui.component;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;

public interface AsqDateInputControl extends AsqTextInputControl, AsqValueSelectControl<LocalDate> {
	
	boolean isShowYearInEditField();
	
	void setShowYearInEditField(boolean value);
	
	BooleanProperty showYearInEditFieldProperty();

	boolean isValidOrInvalidWithMessages(String... messages);

	String extractValidationMessage();
}
