/*
 * Bundles the milking input controls from a MilkingValidationInput under one requirement of type
 * MILKING. validate resets the flag and returns true. getInputControls and clear pass through to
 * the input's list, and clear marks each control valid for this class.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilkingValidation extends AbstractValidationRequirement {
	private static final Logger LOGGER = LoggerFactory.getLogger(MilkingValidation.class);

	private final MilkingValidationInput input;

	public MilkingValidation(MilkingValidationInput input, String validationMessage) {
		super(validationMessage);
		validationType = ValidationTypeEnum.MILKING;
		this.input = input;
	}

	@Override
	public boolean validate() {
		validationResult = true;

		LOGGER.debug("validationResult = {}", validationResult);

		return validationResult;
	}

	@Override
	public final List<AsqInputControl> getInputControls() {
		return input.getInputControls();
	}

	@Override
	public final void clear() {
		@SuppressWarnings("rawtypes")
		Class thisClass = getClass();
		for (AsqInputControl inputControl : input.getInputControls()) {
			inputControl.setValid(thisClass);
		}
	}
}
