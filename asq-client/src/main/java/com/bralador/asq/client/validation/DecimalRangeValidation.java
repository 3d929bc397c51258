/*
 * Validates that the text of an input control is a decimal between fixed bounds, using
 * FormValidator.matchDecimalRange. The bounds are converted to BigDecimal once in the constructor
 * and cannot change afterwards. validate() records the outcome both in validationResult and on the
 * control under this class's key. DiscountValidation extends it and reuses the bounds.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecimalRangeValidation extends AbstractInputControlValidationRequirement {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DecimalRangeValidation.class);

	/**
	 * Protected so that DiscountValidation can pass them to its own range check.
	 */
	protected final BigDecimal validationMin;
	protected final BigDecimal validationMax;

	public DecimalRangeValidation(AsqInputControl inputControl, Number validationMin, Number validationMax,
			String validationMessage, GraphicOptionEnum... options) {
		super(inputControl, validationMessage, options);
		validationType = ValidationTypeEnum.DECIMAL_RANGE;
		// Going through toString keeps the decimal form, so a Double 0.1 becomes exactly 0.1
		// rather than its binary expansion. A null bound throws NullPointerException here.
		this.validationMin = new BigDecimal(validationMin.toString());
		this.validationMax = new BigDecimal(validationMax.toString());
	}

	public DecimalRangeValidation(AsqInputControl inputControl, Number validationMin, Number validationMax, String validationMessage) {
		super(inputControl, validationMessage);
		validationType = ValidationTypeEnum.DECIMAL_RANGE;
		this.validationMin = new BigDecimal(validationMin.toString());
		this.validationMax = new BigDecimal(validationMax.toString());
	}
	
	@Override
	public boolean validate() {
		// Reset on each call so an earlier failure does not stick.
		this.validationResult = true;
		Class<?> thisClass = getClass();
		// The text is passed as is; how empty or non-numeric text is treated depends on
		// FormValidator.
		if(FormValidator.matchDecimalRange(inputControl.getText(), this.validationMin, this.validationMax)) {
			inputControl.setValid(thisClass);
		} else {
			this.validationResult = false;
			inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
		}
		LOGGER.debug("validationResult = {}, input = {}", this.validationResult, inputControl.getText());
		return this.validationResult;
	}

	@Override
	public String toString() {
		return "DecimalRangeValidation [inputControl=" + inputControl + ", options=" + options + ", validationType="
				+ validationType + ", validationMin=" + validationMin + ", validationMax=" + validationMax
				+ ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
	}
	
}
