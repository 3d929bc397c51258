/*
 * Checks that the date typed into an input control lies before a given maximum and marks the
 * control valid or invalid to match. Both constructors store the day before the given maximum.
 * validate hands the control's text and that stored date to FormValidator.matchDateLess.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LessThenMaxDateValidation extends AbstractInputControlValidationRequirement {
	private static final Logger LOGGER = LoggerFactory.getLogger(LessThenMaxDateValidation.class);

	private LocalDate validationMax;

	public LessThenMaxDateValidation (AsqInputControl  inputControl, LocalDate validationMax, String validationMessage, GraphicOptionEnum ... options) {
		super(inputControl, validationMessage, options);
		validationType = ValidationTypeEnum.MAX_DATE;
		// Stored one day earlier than passed; a maximum of the 10th of a month is kept as the 9th.
		this.validationMax = validationMax.minusDays(1);
	}

	public LessThenMaxDateValidation (AsqInputControl inputControl, LocalDate validationMax, String validationMessage) {
		super(inputControl, validationMessage);
		validationType = ValidationTypeEnum.MAX_DATE;
		this.validationMax = validationMax.minusDays(1);
	}

	@Override
	public boolean validate() {
		validationResult = true;
		@SuppressWarnings("rawtypes")
		Class thisClass = getClass();
		// Both branches pass this class to the control, so its marked state follows the latest
		// run.
		if (FormValidator.matchDateLess(inputControl.getText(), validationMax)) {
			inputControl.setValid(thisClass);
		} else {
			validationResult = false;
			inputControl.setInvalid (thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
		}

		LOGGER.debug("validationResult = {}, input = {}", validationResult, inputControl.getText());

		return validationResult;
	}

	public final LocalDate getValidationMax() {
		return validationMax;
	}

	/**
	 * Unlike the constructors, this stores the date exactly as given, without subtracting a day.
	 */
	public final void setValidationMax(LocalDate validationMax) {
		this.validationMax = validationMax;
	}

	@Override
	public String toString() {
		return "DateRangeValidation [inputControl=" + inputControl + ", options=" + options + ", validationType=" + validationType
				+ ", validationMax=" + validationMax
				+ ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
	}

}
