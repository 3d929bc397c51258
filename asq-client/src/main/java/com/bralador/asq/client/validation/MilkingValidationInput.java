/*
 * Holds the six text controls of the milking form and also keeps them in one list in a fixed
 * order: units count, cows count, cows per hour, sessions count, the 3or4 count, then cleaning
 * length. Callers reach each control through its getter, or all of them through getInputControls,
 * which MilkingValidation uses to report and clear them.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqTextInputControl;

import java.util.ArrayList;
import java.util.List;

public class MilkingValidationInput {

	/**
	 * Filled once in the constructor; getInputControls hands out this same list rather than a
	 * copy, so changes made through it are seen by every holder.
	 */
	private final List<AsqInputControl> inputControls = new ArrayList<>();

	private final AsqTextInputControl txtMilkingUnitsCount;
	private final AsqTextInputControl txtMilkingCowsCount;
	private final AsqTextInputControl txtMilkingCowsInHour;
	private final AsqTextInputControl txtMilkingSessionsCount;
	private final AsqTextInputControl txtMilkingCowsCountIn3or4;
	private final AsqTextInputControl txtCleaningLength;

	public MilkingValidationInput(AsqTextInputControl txtMilkingUnitsCount, AsqTextInputControl txtMilkingCowsCount, AsqTextInputControl txtMilkingCowsInHour,
			AsqTextInputControl txtMilkingSessionsCount, AsqTextInputControl txtMilkingCowsCountIn3or4, AsqTextInputControl txtCleaningLength) {
		super();

		this.txtMilkingUnitsCount = txtMilkingUnitsCount;
		this.txtMilkingCowsCount = txtMilkingCowsCount;
		this.txtMilkingCowsInHour = txtMilkingCowsInHour;
		this.txtMilkingSessionsCount = txtMilkingSessionsCount;
		this.txtMilkingCowsCountIn3or4 = txtMilkingCowsCountIn3or4;
		this.txtCleaningLength = txtCleaningLength;

		// The add order sets the order in which callers iterate; an argument passed as null is
		// added to the list as a null entry.
		inputControls.add(txtMilkingUnitsCount);
		inputControls.add(txtMilkingCowsCount);
		inputControls.add(txtMilkingCowsInHour);
		inputControls.add(txtMilkingSessionsCount);
		inputControls.add(txtMilkingCowsCountIn3or4);
		inputControls.add(txtCleaningLength);
	}

	public final List<AsqInputControl> getInputControls() {
		return inputControls;
	}

	public final AsqTextInputControl getTxtMilkingUnitsCount() {
		return txtMilkingUnitsCount;
	}

	public final AsqTextInputControl getTxtMilkingCowsCount() {
		return txtMilkingCowsCount;
	}

	public final AsqTextInputControl getTxtMilkingCowsInHour() {
		return txtMilkingCowsInHour;
	}

	public final AsqTextInputControl getTxtMilkingSessionsCount() {
		return txtMilkingSessionsCount;
	}

	public final AsqTextInputControl getTxtMilkingCowsCountIn3or4() {
		return txtMilkingCowsCountIn3or4;
	}

	public final AsqTextInputControl getTxtCleaningLength() {
		return txtCleaningLength;
	}
}
