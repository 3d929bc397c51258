/*
 * Contract for form validations: validate re-checks and returns the result, true by default, and
 * the other members expose type, message, state, controls and warnings, and reset the requirement.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.util.Collection;
import java.util.List;

public interface ValidationRequirement
{
	public default boolean validate()
	{
		return true;
	}

	public ValidationTypeEnum getValidationType();

	public String getValidationMessage();

	public boolean isValid();

	public Collection<AsqInputControl> getInputControls();

	public List<String> getWarnings();

	public void clear();
}
