/*
 * JavaFX change listener that, on each value change, re-runs one validation requirement and then
 * sets the form's valid flag from the FormValidator's overall check.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.AsqForm;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueChangeListener implements ChangeListener
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ValueChangeListener.class);

	private final AsqForm form;
	
	private final FormValidator validator;
	
	private final ValidationRequirement validationRequirement;
	
	public ValueChangeListener(AsqForm form, FormValidator validator, ValidationRequirement validationRequirement)
	{
		this.form = form;
		this.validator = validator;
		this.validationRequirement = validationRequirement;
	}

	@Override
	public void changed(ObservableValue observable, Object oldValue, Object newValue)
	{
		LOGGER.debug("in ValueChangeListener {} -> {}", oldValue, newValue);
		// Runs first so this requirement has re-evaluated against the new value before the
		// form-wide result is taken.
		validationRequirement.validate();
		form.setFormValid(validator.checkValidations());
	}

}
