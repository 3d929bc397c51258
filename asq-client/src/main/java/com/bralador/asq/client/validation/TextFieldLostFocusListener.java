package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.AsqForm;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listener that triggers validation when a field's focus is lost.
 *
 */
public class TextFieldLostFocusListener implements ChangeListener<Boolean> {

	/** Logging */
	private final static Logger LOGGER = LoggerFactory.getLogger(FormValidator.class);

	/** field assignment */
	private final AsqForm form;

	/** field assignment */
	private final FormValidator validator;

	/** field assignment */
	private final ValidationRequirement validationRequirement;

	/**
	 * Creates a new TextFieldLostFocusListener.
	 * 
	 * @param form
	 *            The form to validate.
	 * @param validator
	 *            The validator to be executed.
	 * @param validationRequirement
	 *            The validation requirement that should be validated on lost focus.
	 */
	public TextFieldLostFocusListener(final AsqForm form, final FormValidator validator, final ValidationRequirement validationRequirement) {
		this.form = form;
		this.validator = validator;
		this.validationRequirement = validationRequirement;
	}

	/**
	 * Called whenever a field's focus changes; validates when the focus is lost.
	 * 
	 * @param observable
	 *            The observable value.
	 * @param oldValue
	 *            The old focus value.
	 * @param newValue
	 *            The new focus value.
	 */
	@Override
	public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
		// False means focus was lost. Gaining focus does nothing. A null value would throw while
		// unboxing.
		if (!newValue) {
			// Written under the FormValidator logger category, not this class's.
			LOGGER.debug("in TextFieldLostFocusListener {} -> {}", oldValue, newValue);
			// The return value is ignored. This requirement updates its controls first, and then
			// the validator's overall check sets the form's validity.
			this.validationRequirement.validate();
			this.form.setFormValid(this.validator.checkValidations());
		}
	}
}
