/*
 * A validation requirement tied to a single input control, returned by getInputControl.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

public interface InputControlValidationRequirement extends ValidationRequirement {
	public AsqInputControl getInputControl();
}
