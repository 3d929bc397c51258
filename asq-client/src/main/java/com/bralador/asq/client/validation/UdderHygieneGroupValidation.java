/*
 * Marks the dependent udder hygiene fields as required once a detergent has been chosen. validate
 * reads the detergent combo's text from the UdderHygieneGroupValidationInput. Only when that text
 * is non-empty does it check the dilution rate, consumption per cow, uses per towel and agreed
 * first delivery controls, skipping any that are null. Empty controls are marked invalid with the
 * shared validation message and filled ones are marked valid, and the outcome goes into the
 * inherited validationResult and is returned.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdderHygieneGroupValidation extends AbstractValidationRequirement
{
	private static final Logger LOGGER = LoggerFactory.getLogger(UdderHygieneGroupValidation.class);

	protected final UdderHygieneGroupValidationInput input;

	protected final ResourceBundle resourceBundle;
	
	/**
	 * Graphic options handed to every setInvalid call in this class.
	 */
	private static final GraphicOptionEnum[] OPTIONS = new GraphicOptionEnum[]{GraphicOptionEnum.DEFAULT_OPTIONS, GraphicOptionEnum.SHOW_WARNING_TOOLTIP};
	
	public UdderHygieneGroupValidation(UdderHygieneGroupValidationInput input, String validationMessage,
			ResourceBundle resourceBundle)
	{
		super(validationMessage);
		this.input = input;

		// The inherited type field is overwritten after the super call so this requirement reports
		// GROUP.
		this.validationType = ValidationTypeEnum.GROUP;

		this.resourceBundle = resourceBundle;
	}

	@Override
	public boolean validate()
	{
		// Reset at the start of each run so the outcome reflects only current values; a blank
		// detergent leaves the result true.
		warnings.clear();
		validationResult = true;
		// getComboDetergent must return a control, since its text is read without a null check;
		// the other four may be null, as the three-argument input constructor leaves two of them
		// null.
		if (!StringUtils.isEmpty(this.input.getComboDetergent().getText()))
		{
			Class thisClass = this.getClass();
			
			AsqComboBoxControl comboDilutionRate = this.input.getComboDilutionRate();
			if (comboDilutionRate != null)
			{
				LOGGER.debug("dilution rate = {}", comboDilutionRate.getText());
				
				if (StringUtils.isEmpty(comboDilutionRate.getText())) 
				{
					comboDilutionRate.setInvalid(thisClass, validationMessage, OPTIONS);
					// There is no early return, so every dependent control is checked: with a
					// detergent chosen and both dilution rate and uses per towel empty, both are
					// marked invalid and the result is false.
					validationResult = false;
				}
				else
				{
					comboDilutionRate.setValid(thisClass);
				}
			}
			
			AsqTextFieldControl txtConsumptionPerCow = this.input.getTxtConsumptionPerCow();
			if (txtConsumptionPerCow != null)
			{
				LOGGER.debug("consumption per cow = {}", txtConsumptionPerCow.getText());
				
				if (StringUtils.isEmpty(txtConsumptionPerCow.getText())) 
				{
					txtConsumptionPerCow.setInvalid(thisClass, validationMessage, OPTIONS);
					validationResult = false;
				}
				else
				{
					txtConsumptionPerCow.setValid(thisClass);
				}
			}
			
			AsqTextFieldControl txtUsesPerTowel = this.input.getTxtUsesPerTowel();
			if (txtUsesPerTowel != null)
			{
				LOGGER.debug("uses per towel = {}", txtUsesPerTowel.getText());
				
				if (StringUtils.isEmpty(txtUsesPerTowel.getText())) 
				{
					txtUsesPerTowel.setInvalid(thisClass, validationMessage, OPTIONS);
					validationResult = false;
				}
				else
				{
					txtUsesPerTowel.setValid(thisClass);
				}
			}
			
			AsqDateInputControl dateAgreedFirstDelivery = this.input.getDateAgreedFirstDelivery();
			if (dateAgreedFirstDelivery != null)
			{
				LOGGER.debug("agreed first delivery date = {}", dateAgreedFirstDelivery.getText());
				
				if (StringUtils.isEmpty(dateAgreedFirstDelivery.getText())) 
				{
					dateAgreedFirstDelivery.setInvalid(thisClass, validationMessage, OPTIONS);
					validationResult = false;
				}
				else
				{
					dateAgreedFirstDelivery.setValid(thisClass);
				}
			}
		}
		return validationResult;
	}

	@Override
	public List<AsqInputControl> getInputControls()
	{
		return new ArrayList<>();
	}

	@Override
	public void clear()
	{
		Class thisClass = this.getClass();
		// Only controls returned by getInputControls are reset, and in this class that is always a
		// new empty list.
		for (final AsqInputControl inputControl : this.getInputControls())
		{
			inputControl.setValid(thisClass);
		}
	}
}
