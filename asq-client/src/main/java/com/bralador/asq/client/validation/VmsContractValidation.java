/*
 * Checks contract dates on the VMS contract tab, overriding two checks of ContractValidation.
 * validateStartAndEndDates requires plant start, contract start and contract end dates. It then
 * requires that contract start is not after contract end and that plant start is not after
 * contract end. validateAgreedFirstServiceDate requires the agreed first service date and keeps it
 * inside a window chosen via getStartDateControl. The window starts at the plant start date when
 * the selected VMS model offers a support contract, and at the contract start date otherwise.
 * Controls are marked invalid with resource bundle messages, or marked valid once they pass.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.database.entities.Component;

import java.time.LocalDate;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the contract values on the VMS contract tab
 */
public class VmsContractValidation extends ContractValidation
{

	/** logger for this class */
	private static final Logger LOGGER = LoggerFactory.getLogger(VmsContractValidation.class);
	
	/**
	 * Graphic options passed to every setInvalid call in this class.
	 */
	private static final GraphicOptionEnum[] OPTIONS = new GraphicOptionEnum[]{GraphicOptionEnum.DEFAULT_OPTIONS, GraphicOptionEnum.SHOW_WARNING_TOOLTIP};
	
	/**
	 * Constructor
	 * @param input
	 * @param validationMessage
	 * @param resourceBundle
	 */
	public VmsContractValidation(final ContractValidationInput input, final String validationMessage,
			final ResourceBundle resourceBundle)
	{
		super(input, validationMessage, resourceBundle);
	}

	
	@Override
	protected boolean validateStartAndEndDates()
	{
		// remember invalid state here
		boolean result = true;
		// validate that start and end date are set
		final AsqDateInputControl inputPlantStartDate = super.input.getDatePlantStartDate();
		final LocalDate plantStartDate = inputPlantStartDate.getValue();
		LOGGER.debug("plantStartDate = {}", plantStartDate);
		final AsqDateInputControl inputContractStartDate = super.input.getDateContractStart();
		final LocalDate contractStartDate = inputContractStartDate.getValue();
		LOGGER.debug("contractStartDate = {}", contractStartDate);
		final AsqDateInputControl inputContractEndDate = super.input.getDateContractEnd();
		final LocalDate contractEndDate = inputContractEndDate.getValue();
		LOGGER.debug("contractEndDate = {}", contractEndDate);
		Class thisClass = this.getClass();
		
		boolean areContractDatesNotEmpty = true;
		// All three null checks run before returning, so every empty date is flagged at once;
		// dates that are filled are not reset to valid on this path.
		if(plantStartDate == null)
		{
			areContractDatesNotEmpty = false;
			inputPlantStartDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
		}
		if(contractStartDate == null)
		{
			areContractDatesNotEmpty = false;
			inputContractStartDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
		}
		if(contractEndDate == null)
		{
			areContractDatesNotEmpty = false;
			inputContractEndDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
		}
		if(!areContractDatesNotEmpty)
		{
			return false;
		}
		// validate that start date is before end date
		boolean areContractDatesValid = true;
		int compareTo = contractStartDate.compareTo(contractEndDate);
		// Equal dates give zero and pass; only a start strictly after the end fails, for example a
		// start one day after the end gives a positive value.
		if(compareTo > 0)
		{
			areContractDatesValid = false;
		}
		if(areContractDatesValid)
		{
			inputContractStartDate.setValid(thisClass);
			inputContractEndDate.setValid(thisClass);
		}
		else
		{
			inputContractStartDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.startDateBeforeEndDate"), OPTIONS);
			inputContractEndDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.startDateBeforeEndDate"), OPTIONS);
		}
		result = result && areContractDatesValid;
		// validate that the plant start date is before the end date
		boolean areContractEndAndPlantStartDatesValid = true;
		// Plant start is compared only with contract end, not with contract start, and a plant
		// start equal to the end passes.
		if(plantStartDate.isAfter(contractEndDate))
		{
			areContractEndAndPlantStartDatesValid = false;
		}
		if(areContractEndAndPlantStartDatesValid)
		{
			inputPlantStartDate.setValid(thisClass);
			// Contract end is marked valid again only if the order check passed, so an order error
			// marked on it is not cleared by this check.
			if(areContractDatesValid)
			{
				inputContractEndDate.setValid(thisClass);
			}
		}
		else
		{
			inputPlantStartDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.plantStartDateBeforeEndDate"), OPTIONS);
			// When both checks fail, the end control is marked again with the plant message after
			// the order message.
			inputContractEndDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.plantStartDateBeforeEndDate"), OPTIONS);
		}
		result = result && areContractEndAndPlantStartDatesValid;
		return result;
	}
	
	
	/**
	 * Checks if the component selected in the component drop down has a support contract activated
	 * @return True if the component has a support contract activated
	 */
	private boolean isComponentWithSupportContract()
	{
		final AsqFavoriteComboBoxControl<Component> comboVmsModel = super.input.getComboVmsModel();
		final Component vmsModel = comboVmsModel.getSelectedItem();
		// A null selection counts as no support contract, so the contract start date is used as
		// the window start.
		return (vmsModel != null && vmsModel.getSupportContractAvailable());
	}
	
	
	/**
	 * Gets the date used as start date
	 * @return The plant start date if a support contract is selected and the contract start date otherwise
	 */
	private AsqDateInputControl getStartDateControl()
	{
		return isComponentWithSupportContract() ? super.input.getDatePlantStartDate() : super.input.getDateContractStart();
	}
	

	@Override
	protected boolean validateAgreedFirstServiceDate()
	{
		boolean result = true;
		final AsqDateInputControl startDateInput = getStartDateControl();
		final LocalDate startDate = startDateInput.getValue();
		LOGGER.debug("startDate = {}", startDate);
		final LocalDate endDate = super.input.getDateContractEnd().getValue();
		LOGGER.debug("endDate = {}", endDate);
		final AsqDateInputControl inputAgreedFirstServiceDate = super.input.getDateAgreedFirstService();
		final LocalDate agreedFirstServiceDate = inputAgreedFirstServiceDate.getValue();
		LOGGER.debug("agreedFirstServiceDate = {}", agreedFirstServiceDate);
		Class thisClass = this.getClass();
		// A missing agreed date is flagged and returns at once, before any window check.
		if (agreedFirstServiceDate == null)
		{
			inputAgreedFirstServiceDate.setInvalid(thisClass, super.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
			return false;
		}
		// The window is checked only when both bounds are set, and both bounds are inclusive. With
		// a support contract, plant start on day 10 and contract end on day 20, an agreed date on
		// day 5 falls before the start and fails, while day 10 or day 20 passes.
		if (startDate != null && endDate != null &&
		    (agreedFirstServiceDate.isBefore(startDate) || agreedFirstServiceDate.isAfter(endDate)))
		{
			result = false;
		}
		if (result)
		{
			inputAgreedFirstServiceDate.setValid(thisClass);
		}
		else
		{
			// The message is chosen with the same support contract test as getStartDateControl, so
			// it matches the start date that was actually applied.
			final String message = isComponentWithSupportContract() ? super.resourceBundle.getString("contract.validation.supportContractAgreedFirstServiceDate") :
			                                                          super.resourceBundle.getString("contract.validation.agreedFirstServiceDate");
			inputAgreedFirstServiceDate.setInvalid(thisClass, message, OPTIONS);
		}
		return result;
	}
}
