/*
 * Validates a discount entry as a decimal from 0 to 100, always showing the error caption when the
 * check fails. It reuses the bounds and options set up by DecimalRangeValidation but overrides
 * validate() to call the four-argument matchDecimalRange. It logs under its own logger.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscountValidation extends DecimalRangeValidation {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DiscountValidation.class);
	
	public DiscountValidation(AsqInputControl inputControl, String validationMessage) {
		// Integer 0 and Long 100 become BigDecimal 0 and 100 through the parent's toString
		// conversion, and SHOW_ERROR_CAPTION is the only option.
		super(inputControl, Integer.valueOf(0), Long.valueOf(100), validationMessage, GraphicOptionEnum.SHOW_ERROR_CAPTION);
	}

	@Override
	public boolean validate() {
		this.validationResult = true;
		Class<?> thisClass = getClass();
		// The only difference from the parent's validate is the extra true argument; its effect is
		// defined in FormValidator.matchDecimalRange.
		if(FormValidator.matchDecimalRange(inputControl.getText(), this.validationMin, this.validationMax, true)) {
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
		return "DiscountValidation [inputControl=" + inputControl + ", options=" + options + ", validationType="
				+ validationType + ", validationMin=" + validationMin + ", validationMax=" + validationMax
				+ ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
	}
}
