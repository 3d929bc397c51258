/*
 * Requires at least one selected item in a multi-choice control. It marks the result through the
 * control's inputInvalid and inputValid, not through setInvalid or setValid with a class, so no
 * graphic options take part. The selection is read from the control's selection model on each
 * validate.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqMultiChoiceControl;
import com.bralador.asq.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiChoiceMandatoryRequirement extends AbstractValidationRequirement {
	private static final Logger LOGGER = LoggerFactory.getLogger(MultiChoiceMandatoryRequirement.class);

	private final AsqMultiChoiceControl<?> multiChoiceControl;

	public MultiChoiceMandatoryRequirement(AsqMultiChoiceControl<?> multiChoiceControl, String validationMessage) {
		super(validationMessage);
		validationType = ValidationTypeEnum.MANDATORY;

		this.multiChoiceControl = multiChoiceControl;
	}

	@Override
	public boolean validate() {
		validationResult = true;

		ObservableList<?> selectedItems = getSelectedItems();
		// CollectionUtils.isEmpty decides what counts as no selection; such a selection fails, and
		// any selected item passes.
		if (CollectionUtils.isEmpty(selectedItems)) {
			multiChoiceControl.inputInvalid(validationMessage);
			validationResult = false;
		} else {
			multiChoiceControl.inputValid();
		}

		LOGGER.debug("validationResult = {}, input = {}", validationResult, multiChoiceControl.getText());

		return validationResult;
	}

	@Override
	public Collection<AsqInputControl> getInputControls() {
		// A new empty list each call, so the multi-choice control is not reported as one of this
		// requirement's input controls.
		return new ArrayList<>();
	}

	@Override
	public String toString() {
		return "MultiChoiceValidation [" +
				"inputControl=" + multiChoiceControl +
				", validationType=" + validationType +
				", validationMessage=" + validationMessage +
				", validationResult=" + validationResult +
				"]";
	}

	/**
	 * Read again from the selection model each time, so the check follows the live selection.
	 */
	private ObservableList<?> getSelectedItems() {
		return multiChoiceControl.getSelectionModel().getSelectedItems();
	}
}
