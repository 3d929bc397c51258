/*
 * Marks an input control invalid when its text is empty and valid otherwise, and returns the same
 * outcome from validate. The constructor with options passes them to the base class; the other
 * leaves them to the base class. Both set the type to MANDATORY.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MandatoryRequirement extends AbstractInputControlValidationRequirement {
	private static final Logger LOGGER = LoggerFactory.getLogger(MandatoryRequirement.class);

	public MandatoryRequirement(AsqInputControl inputControl, String validationMessage, GraphicOptionEnum... options) {
		super(inputControl, validationMessage, options);
		validationType = ValidationTypeEnum.MANDATORY;
	}

	public MandatoryRequirement(AsqInputControl inputControl, String validationMessage) {
		super(inputControl, validationMessage);
		validationType = ValidationTypeEnum.MANDATORY;
	}

	@Override
	public boolean validate() {
		// Reset on each run so the returned value reflects only the current text.
		validationResult = true;
		@SuppressWarnings("rawtypes")
		Class thisClass = getClass();
		// Emptiness is judged by StringUtils.isEmpty; the options list is copied into an array
		// sized to fit before being passed to the control.
		if (StringUtils.isEmpty(inputControl.getText())) {
			inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
			validationResult = false;
		} else {
			inputControl.setValid(thisClass);
		}

		LOGGER.debug("validationResult = {}", validationResult);

		return validationResult;
	}

	@Override
	public String toString() {
		return "MandatoryRequirement [inputControl=" + inputControl + ", options=" + options + ", validationType=" + validationType
				+ ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
	}

}
