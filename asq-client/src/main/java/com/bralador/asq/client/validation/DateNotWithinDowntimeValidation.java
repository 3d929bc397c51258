/*
 * Checks that the date typed into one input control does not fall inside a downtime window.
 * validate() reads the control's text and passes it to FormValidator checks against the contract
 * start, the downtime bounds and a single exclusion day. It records the outcome both in
 * validationResult and on the control itself, under this class as the key. The setters change the
 * window and the exclusion day, and the change applies from the next validate call.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateNotWithinDowntimeValidation extends AbstractInputControlValidationRequirement {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DateNotWithinDowntimeValidation.class);

	private LocalDate contractStartDate;
	private LocalDate downtimeFromDate;
	private LocalDate downtimeToDate;
	private LocalDate exclusionDate;
	
	/**
	 * The options go to the parent, which later passes them to setInvalid when the check fails.
	 */
	public DateNotWithinDowntimeValidation(AsqInputControl inputControl, LocalDate contractStartDate, LocalDate downtimeFromDate, 
			LocalDate downtimeToDate, LocalDate exclusionDate, String validationMessage, GraphicOptionEnum... options) {
		super(inputControl, validationMessage, options);
		validationType = ValidationTypeEnum.DATE_NOT_WITHIN_DOWNTIME;
		this.contractStartDate = contractStartDate;
		this.downtimeFromDate = downtimeFromDate;
		this.downtimeToDate = downtimeToDate;
		this.exclusionDate = exclusionDate;
	}

	public DateNotWithinDowntimeValidation(AsqInputControl inputControl, LocalDate contractStartDate, LocalDate downtimeFromDate, LocalDate downtimeToDate, LocalDate exclusionDate, String validationMessage) {
		super(inputControl, validationMessage);
		validationType = ValidationTypeEnum.DATE_NOT_WITHIN_DOWNTIME;
		this.contractStartDate = contractStartDate;
		this.downtimeFromDate = downtimeFromDate;
		this.downtimeToDate = downtimeToDate;
		this.exclusionDate = exclusionDate;
	}
	
	@Override
	public boolean validate() {
		// Reset on every call so that a failure from an earlier run does not carry over.
		this.validationResult = true;
		Class<?> thisClass = getClass();
		// When FormValidator.matchDateLess accepts the text against the contract start, the
		// control passes without any downtime check.
		if(FormValidator.matchDateLess(inputControl.getText(), this.contractStartDate)) {
			inputControl.setValid(thisClass);
		} else {
			// The check fails only when the text matches the adjusted downtime range and does not
			// match the one-day range that uses exclusionDate as both bounds. For example, with
			// downtime 1 to 10 and exclusion day 5, a date matching both ranges passes.
			if(FormValidator.matchAdjustedDateRange(inputControl.getText(), this.downtimeFromDate, this.downtimeToDate) && 
					!FormValidator.matchAdjustedDateRange(inputControl.getText(), this.exclusionDate, this.exclusionDate)) {
				this.validationResult = false;
				// The options list is copied into an array because setInvalid takes varargs.
				inputControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
			} else {
				inputControl.setValid(thisClass);
			}
		}
		LOGGER.debug("validationResult = {}, input = {}", this.validationResult, inputControl.getText());
		return this.validationResult;
	}

	public final LocalDate getDowntimeFromDate() {
		return downtimeFromDate;
	}

	/**
	 * Changing the window does not re-run validation; the control keeps its current state until
	 * validate is called again.
	 */
	public final void setDowntimeFromDate(LocalDate downtimeFromDate) {
		this.downtimeFromDate = downtimeFromDate;
	}

	public final LocalDate getDowntimeToDate() {
		return downtimeToDate;
	}

	public final void setDowntimeToDate(LocalDate downtimeToDate) {
		this.downtimeToDate = downtimeToDate;
	}

	public LocalDate getExclusionDate() {
		return exclusionDate;
	}

	public void setExclusionDate(LocalDate exclusionDate) {
		this.exclusionDate = exclusionDate;
	}

	@Override
	public String toString() {
		return "DateNotWithinDowntimeValidation [inputControl=" + inputControl + ", options=" + options
				+ ", validationType=" + validationType + ", contractStartDate=" + contractStartDate
				+ ", downtimeFromDate=" + downtimeFromDate + ", downtimeToDate=" + downtimeToDate + ", exclusionDate="
				+ exclusionDate + ", validationMessage=" + validationMessage + ", validationResult=" + validationResult
				+ "]";
	}

}
