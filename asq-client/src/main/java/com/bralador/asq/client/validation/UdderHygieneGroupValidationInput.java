/*
 * Holds the controls that the udder hygiene group validation reads, fixed at construction. The
 * five-argument constructor supplies all of them. The three-argument one supplies only detergent,
 * uses per towel and agreed first delivery, leaving dilution rate and consumption per cow null,
 * which UdderHygieneGroupValidation skips. Getters return the stored references with raw types.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;

public class UdderHygieneGroupValidationInput
{
	private final AsqFavoriteComboBoxControl<?> comboDetergent;

	private final AsqComboBoxControl<?> comboDilutionRate;
	
	private final AsqTextFieldControl txtConsumptionPerCow;
	
	private final AsqTextFieldControl txtUsesPerTowel;
	
	private final AsqDateInputControl dateAgreedFirstDelivery;

	public UdderHygieneGroupValidationInput(AsqFavoriteComboBoxControl<?> comboDetergent, 
			AsqComboBoxControl<?> comboDilutionRate, AsqTextFieldControl txtConsumptionPerCow, 
			AsqTextFieldControl txtUsesPerTowel, AsqDateInputControl dateAgreedFirstDelivery)
	{
		this.comboDetergent = comboDetergent;
		this.comboDilutionRate = comboDilutionRate;
		this.txtConsumptionPerCow = txtConsumptionPerCow;
		this.txtUsesPerTowel = txtUsesPerTowel;
		this.dateAgreedFirstDelivery = dateAgreedFirstDelivery;
	}

	public UdderHygieneGroupValidationInput(AsqFavoriteComboBoxControl<?> comboDetergent, 
			AsqTextFieldControl txtUsesPerTowel, AsqDateInputControl dateAgreedFirstDelivery)
	{
		// Delegates with null for the two omitted controls so each field is still assigned exactly
		// once.
		this(comboDetergent, null, null, txtUsesPerTowel, dateAgreedFirstDelivery);
	}

	/**
	 * The wildcard is dropped in the return type, so callers receive a raw combo box.
	 */
	public AsqFavoriteComboBoxControl getComboDetergent()
	{
		return comboDetergent;
	}

	public AsqComboBoxControl getComboDilutionRate()
	{
		return comboDilutionRate;
	}

	public AsqTextFieldControl getTxtConsumptionPerCow() 
	{
		return txtConsumptionPerCow;
	}

	public AsqTextFieldControl getTxtUsesPerTowel()
	{
		return txtUsesPerTowel;
	}

	public AsqDateInputControl getDateAgreedFirstDelivery() {
		return dateAgreedFirstDelivery;
	}
}
