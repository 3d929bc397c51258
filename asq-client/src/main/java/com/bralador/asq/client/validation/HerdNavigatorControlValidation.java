/*
 * Checks a herd navigator control in two steps that share one result flag. First, when the control
 * is selected, an item must be chosen. Second, when it is selected, its installation date must not
 * fall before the plant start date read from a separate date field. validate runs the selection
 * check and then the date check. The date check can only turn the result false, so a failure in
 * either step makes the whole result false. Each step marks the control valid or invalid itself.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqDateFieldControl;
import com.bralador.asq.client.ui.component.AsqHerdNavigatorControl;
import com.bralador.asq.client.ui.component.AsqInputControl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HerdNavigatorControlValidation extends AbstractValidationRequirement {
	private static final Logger LOGGER = LoggerFactory.getLogger(HerdNavigatorControlValidation.class);

	protected final AsqHerdNavigatorControl<?> herdNavigatorControl;
	protected final AsqDateFieldControl        plantStartDate;
	protected final List<GraphicOptionEnum>    options;

	public HerdNavigatorControlValidation(
			AsqHerdNavigatorControl<?> comboCheckControl,
			String validationMessage,
			AsqDateFieldControl plantStartDate,
			GraphicOptionEnum... options) {
		super(validationMessage);
		herdNavigatorControl = comboCheckControl;
		this.plantStartDate = plantStartDate;
		validationType = ValidationTypeEnum.MANDATORY;

		// Duplicate options are dropped while keeping their given order, and DEFAULT_OPTIONS is
		// appended last unless it was already passed; e.g. [A, A] becomes [A, DEFAULT_OPTIONS].
		Set<GraphicOptionEnum> optionSet = new LinkedHashSet<>(Arrays.asList(options));
		optionSet.add(GraphicOptionEnum.DEFAULT_OPTIONS);
		this.options = new ArrayList<>(optionSet);
	}

	@Override
	public Collection<AsqInputControl> getInputControls() {
		// A new empty list on every call, so no controls are reported through this requirement;
		// the navigator control is handled directly in validate.
		return new ArrayList<>();
	}

	@Override
	public boolean validate() {
		// Reset at the start so a failure from an earlier run does not carry over.
		validationResult = true;
		Class<? extends HerdNavigatorControlValidation> thisClass = getClass();
		if (herdNavigatorControl.isSelected() && herdNavigatorControl.getSelectedItem() == null) {
			herdNavigatorControl.setInvalid(thisClass, validationMessage, options.toArray(new GraphicOptionEnum[options.size()]));
			validationResult = false;
		} else {
			herdNavigatorControl.setValid(thisClass);
		}

		// Runs whatever the selection check decided, and it only ever sets the result to false,
		// never back to true.
		validateHerdNavigatorInstallationDate();
		LOGGER.debug("validationResult = {}", validationResult);
		return validationResult;
	}

	private void validateHerdNavigatorInstallationDate() {
		if (isInvalidateHerdNavigatorInstallationDate()) {
			herdNavigatorControl.setInvalidHerdNavigatorInstallationDate();
			validationResult = false;
		} else {
			herdNavigatorControl.setValidHerdNavigatorInstallationDate();
		}
	}

	/**
	 * True only when the control is selected, both dates are present and the installation date is
	 * strictly earlier; one day before the start fails, the same day passes, and a missing date
	 * passes.
	 */
	private boolean isInvalidateHerdNavigatorInstallationDate() {
		LocalDate plantStartDateValue = plantStartDate.getValue();

		LocalDate herdNavigatorInstallationDate = herdNavigatorControl.getHerdNavigatorInstallationDate();
		return herdNavigatorControl.isSelected() && plantStartDateValue != null &&
				herdNavigatorInstallationDate != null &&
				herdNavigatorInstallationDate.isBefore(plantStartDateValue);
	}

	@Override
	public String toString() {
		return "HerdNavigatorControlValidation [herdNavigatorControl=" + herdNavigatorControl + ", options=" + options + ", validationType="
				+ validationType + ", validationMessage=" + validationMessage + ", validationResult=" + validationResult + "]";
	}

}
