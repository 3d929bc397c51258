/*
 * Marks one input control valid or invalid depending on whether its text lies between two dates,
 * as decided by FormValidator.matchDateRange. validate() stores the outcome in validationResult
 * and on the control, keyed by this class, and logs it at debug level. The bounds can be changed
 * through the setters, and the change applies on the next validate call.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateRangeValidation extends AbstractInputControlValidationRequirement {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DateRangeValidation.class);

	private LocalDate validationMin;
	private LocalDate validationMax;
	
	public DateRangeValidation(AsqInputControl inputControl, LocalDate validationMin, LocalDate validationMax,
			String validationMessage, GraphicOptionEnum... options) {
		// The options are kept by the parent and used only when validation fails.
		super(inputControl, validationMessage, options);
		validationType = ValidationTypeEnum.DATE_RANGE;
		this.validationMin = validationMin;
		this.validationMax = validationMax;
	}

	public DateRangeValidation(AsqInputControl inputControl, LocalDate validationMin, LocalDate validationMax, String validationMessage) {
		super(inputControl, validationMessage);
		validationType = ValidationTypeEnum.DATE_RANGE;
		this.validationMin = validationMin;
		this.validationMax = validationMax;
	}
	
	@Override
	public boolean validate() {
		// Starts true on each call so that only the current text decides the result.
		this.validationResult = true;
		Class<?> thisClass = getClass();
		// Whether the bounds are inclusive, and how text that is empty or not a date is treated,
		// depends on FormValidator.matchDateRange.
		if(FormValidator.matchDateRange(inputControl.getText(), this.validationMin, this.validationMax)) {
			inputControl.setValid(thisClass);
		} else {
			this.validationResult = false;
			// The options list is copied into an array to match setInvalid's varargs signature.
			inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
		}
		LOGGER.debug("validationResult = {}, input = {}", this.validationResult, inputControl.getText());
		return this.validationResult;
	}

	public final LocalDate getValidationMin() {
		return validationMin;
	}

	/**
	 * The setters do not re-validate; the control keeps its current state until validate runs
	 * again.
	 */
	public final void setValidationMin(LocalDate validationMin) {
		this.validationMin = validationMin;
	}

	public final LocalDate getValidationMax() {
		return validationMax;
	}

	public final void setValidationMax(LocalDate validationMax) {
		this.validationMax = validationMax;
	}

	@Override
	public String toString() {
		return "DateRangeValidation [inputControl=" + inputControl + ", options=" + options + ", validationType="
				+ validationType + ", validationMin=" + validationMin + ", validationMax=" + validationMax
				+ ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
	}
}
