package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the definition of a percentage validation.<ul>
 * <li>Validation value must be between 0 and 100.</li></ul>
 * 
 *
 */
public class PercentageValidation extends DecimalRangeValidation {
	
	/** the logger */
	private final static Logger LOGGER = LoggerFactory.getLogger(PercentageValidation.class);
	
	/**
	 * Instantiates a new percentage validation.
	 *
	 * @param inputControl the input control
	 * @param errorMessage the error message
	 * @param options the graphic options
	 */
	public PercentageValidation(final AsqInputControl inputControl, final String errorMessage, final GraphicOptionEnum... 	options) {
		// Fixes the inherited range at 0 to 100. The lower bound is passed as an int and the upper
		// as a long.
		super(inputControl, 0, 100L, errorMessage, options);
	}
	
	/**
	 * Instantiates a new percentage validation.
	 *
	 * @param inputControl the input control
	 * @param errorMessage the error message
	 */
	public PercentageValidation(final AsqInputControl inputControl, final String errorMessage) {
		super(inputControl, 0, 100L, errorMessage);
	}
	
	/* (non-Javadoc)
	 * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
	 */
	@Override
	public boolean validate() {
	      // Reset on every run so that an earlier failure does not carry over into this check.
	      this.validationResult = Boolean.TRUE;
	      final Class<?> thisClass = getClass();
			// Checks the control's current text against the inherited bounds, which both
			// constructors set to 0 and 100.
			if (FormValidator.matchDecimalRange(inputControl.getText(), validationMin, validationMax)) {
				inputControl.setValid(thisClass);
			} else {
				this.validationResult = Boolean.FALSE;
				// The error is registered under the runtime class, so a subclass gets its own key
				// on the control.
				inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
			}
			PercentageValidation.LOGGER.debug("validationResult = {}, input = {}", this.validationResult, inputControl.getText());
			return this.validationResult;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "PercentageValidation [inputControl=" + inputControl
				+ ", options=" + options + ", validationType="
				+ validationType + ", validationMin=" + validationMin
				+ ", validationMax=" + validationMax + ", validationMessage="
				+ validationMessage + ", validationResult=" + validationResult
				+ "]";
	}


	
}
