/*
 * Checks a contract form's input controls and marks each control valid or invalid, with a message
 * from the resource bundle. validate() runs a chain of field checks. Each check writes its result
 * into validationResult, and each later check runs only while that value is still true. The
 * voluntary flag on the input chooses between two branches. The short branch checks only a few
 * text fields and one combo box. The full branch checks the contract dates, then the optional
 * service and delivery dates, then the system and plant parameters. clear() resets every control's
 * marker for this class.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.utils.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContractValidation extends AbstractValidationRequirement {

	/**
	 * class logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ContractValidation.class);

	/**
	 * Display options passed to every setInvalid call: the default options plus the warning
	 * tooltip option.
	 */
	private static final GraphicOptionEnum[] OPTIONS = { GraphicOptionEnum.DEFAULT_OPTIONS,
			GraphicOptionEnum.SHOW_WARNING_TOOLTIP };

	/**
	 * Supplies every control and flag read here, including the voluntary, last-service-known and
	 * first-delivery-known flags that choose which checks run.
	 */
	protected final ContractValidationInput input;

	/**
	 * Source of the error messages by key; a missing key makes getString throw
	 * MissingResourceException.
	 */
	protected final ResourceBundle resourceBundle;

	public ContractValidation(ContractValidationInput input, String validationMessage, ResourceBundle resourceBundle) {
		super(validationMessage);
		// The validation type is set to CONTRACT on the inherited field.
		this.validationType = ValidationTypeEnum.CONTRACT;
		this.input = input;
		this.resourceBundle = resourceBundle;
	}

	/**
	 * <ul>
	 * <li>Start date must be before End date. <cpr/>and</li>
	 * <li>Agreed first service date must be between Start date and End date.
	 * <br/>
	 * <cpr/>and</li>
	 * <li>(1 unknown):
	 * <ul>
	 * <li>date installation is before date last known service,<br/>
	 * <cpr/>and</li>
	 * <li>date last known service is before end date.<br/>
	 * <cpr/>and</li>
	 * <li>date first delivery is before Agreed first service date, <cpr/>and</li>
	 * <li>date first delivery is on or after Start date, <cpr/>and</li>
	 * <li>date first delivery is on or before End date.</li>
	 * </ul>
	 * </ul>
	 */
	@Override
	public boolean validate() {

		// Reset first so that a false result from an earlier call does not carry into this run.
		this.validationResult = true;

		// The delivery interval is checked whenever its control exists, before the voluntary
		// branch, so it applies to both branches.
		if (this.input.getTxtDeliveryInterval() != null) {
			this.validationResult = this.validationResult && this.validateDeliveryInterval();
		}

		// Voluntary contracts skip all date, system and plant checks and return early, without the
		// debug log at the end.
		if (this.input.isVoluntary()) {

			if (this.input.getTxtCompressorRunningHours() != null) {
				this.validationResult = this.validationResult && this.validateTxtCompressorRunningHours();
			}
			if (this.input.getTxtPumpRunningHours() != null) {
				this.validationResult = this.validationResult && this.validateTxtPumpRunningHours();
			}

			AsqComboBoxControl<?> comboAgreedFirstServiceType = this.input.getComboAgreedFirstServiceType();
			if (comboAgreedFirstServiceType != null) {
				this.validationResult = this.validationResult
						&& this.validateAsqComboBoxControl(comboAgreedFirstServiceType, "agreedFirstServiceType");
			}

			return this.validationResult;
		}

		// Each step uses &&, so after the first failure the remaining checks are not called and
		// their controls keep whatever valid or invalid marker they had before. For example, if
		// the start date is empty, the agreed first service date is never marked at all.
		this.validationResult = this.validationResult && this.validateStartAndEndDates();

		// This check is reached only when the start and end dates are both present and start is
		// not after end, because the check above must pass first.
		this.validationResult = this.validationResult && this.validateAgreedFirstServiceDate();

		// When the last service date is known, two checks run. The first marks the installation
		// control against the last service date. The second marks the last service control against
		// the end date.
		if (this.input.isLastServiceDateKnown()) {

			this.validationResult = this.validationResult && this.validateLastKnownMaintenanceDateWithInstallationDate();

			this.validationResult = this.validationResult && this.validateLastKnownMaintenanceDateWithEndDate();
		}

		if (this.input.isDateFirstDeliveryKnown()) {
			this.validationResult = this.validationResult && this.validateFirstDeliveryDate();
		}

		// The system and plant parameter checks run last, so any date failure leaves these
		// controls unmarked.
		this.validationResult = this.validationResult && this.validateSystemParameters();

		this.validationResult = this.validationResult && this.validatePlantParameters();

		LOGGER.debug("validationResult = {}", this.validationResult);

		return this.validationResult;
	}

	@Override
	public final List<AsqInputControl> getInputControls() {
		return this.input.getInputControls();
	}

	@Override
	public final void clear() {

		// The runtime class is the key for setValid, so a subclass instance clears the markers set
		// under its own class.
		Class thisClass = this.getClass();

		for (AsqInputControl inputControl : this.input.getInputControls()) {

			// Controls may be null in the input's list, so null entries are skipped.
			if (inputControl != null) {
				inputControl.setValid(thisClass);
			}
		}
	}

	/**
	 * Both dates are required; an empty one is flagged with the support-dates message. Equal dates
	 * pass, because only isAfter fails. For example, start 2020-03-01 and end 2020-03-01 gives
	 * true, while start 2020-03-02 and end 2020-03-01 marks both controls invalid.
	 */
	protected boolean validateStartAndEndDates() {

		boolean result = true;

		AsqDateInputControl inputContractStartDate = this.input.getDateContractStart();
		LocalDate contractStartDate = inputContractStartDate.getValue();

		LOGGER.debug("contractStartDate = {}", contractStartDate);

		AsqDateInputControl inputContractEndDate = this.input.getDateContractEnd();

		LocalDate contractEndDate = inputContractEndDate.getValue();
		LOGGER.debug("contractEndDate = {}", contractEndDate);

		Class thisClass = this.getClass();

		boolean areContractDatesNotEmpty = true;
		if (contractStartDate == null) {
			areContractDatesNotEmpty = false;
			inputContractStartDate.setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
		}

		if (contractEndDate == null) {
			areContractDatesNotEmpty = false;
			inputContractEndDate.setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
		}

		// Returns before the ordering test so that isAfter is never called on a null date. Empty
		// controls keep their invalid marker, and the other control is not marked valid.
		if (!areContractDatesNotEmpty) {
			return false;
		}

		if (contractStartDate.isAfter(contractEndDate)) {

			result = false;
		}

		if (result) {

			this.input.getDateContractStart().setValid(thisClass);
			this.input.getDateContractEnd().setValid(thisClass);
		} else {

			this.input.getDateContractStart().setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.startDateBeforeEndDate"), OPTIONS);
			this.input.getDateContractEnd().setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.startDateBeforeEndDate"), OPTIONS);
		}
		return result;
	}

	/**
	 * A control fails when StringUtils.isEmpty reports its text empty, and then gets the
	 * support-dates message; otherwise it is marked valid. The name argument is used only in the
	 * log line.
	 */
	protected boolean validateAsqTextFieldControl(final AsqTextFieldControl textFieldControl, String fieldControlName) {
		Class thisClass = this.getClass();
		LOGGER.debug("{} = {}", fieldControlName, textFieldControl.getText());
		if (StringUtils.isEmpty(textFieldControl.getText())) {
			textFieldControl.setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
			return false;
		} else {
			textFieldControl.setValid(thisClass);
		}
		return true;
	}

	protected boolean validateDeliveryInterval() {
		return this.validateAsqTextFieldControl(this.input.getTxtDeliveryInterval(), "deliveryInterval");
	}

	protected boolean validateTxtCompressorRunningHours() {
		return this.validateAsqTextFieldControl(this.input.getTxtCompressorRunningHours(), "compressorRunningHours");
	}

	protected boolean validateTxtPumpRunningHours() {
		return this.validateAsqTextFieldControl(this.input.getTxtPumpRunningHours(), "pumpRunningHours");
	}

	/**
	 * Same empty-text rule as for text fields, applied to the combo box's displayed text.
	 */
	protected boolean validateAsqComboBoxControl(final AsqComboBoxControl<?> comboBoxControl, String fieldControlName) {
		Class thisClass = this.getClass();
		LOGGER.debug("{} = {}", fieldControlName, comboBoxControl.getText());
		if (StringUtils.isEmpty(comboBoxControl.getText())) {
			comboBoxControl.setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
			return false;
		} else {
			comboBoxControl.setValid(thisClass);
		}
		return true;
	}

	/**
	 * The range is inclusive at both ends. With start 2020-01-01 and end 2020-12-31, a service
	 * date of 2020-01-01 or 2020-12-31 passes, while 2019-12-31 fails. An empty service date
	 * always fails.
	 */
	protected boolean validateAgreedFirstServiceDate() {

		// two contract dates have been already validated before
		// (in method validateStartAndEndDates)
		boolean result = true;

		LocalDate contractStartDate = this.input.getDateContractStart().getValue();
		LOGGER.debug("contractStartDate = {}", contractStartDate);

		LocalDate contractEndDate = this.input.getDateContractEnd().getValue();
		LOGGER.debug("contractEndDate = {}", contractEndDate);

		AsqDateInputControl inputAgreedFirstServiceDate = this.input.getDateAgreedFirstService();
		LocalDate agreedFirstServiceDate = inputAgreedFirstServiceDate.getValue();
		LOGGER.debug("agreedFirstServiceDate = {}", agreedFirstServiceDate);

		Class thisClass = this.getClass();
		if (agreedFirstServiceDate == null) {
			inputAgreedFirstServiceDate.setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.supportContractDates"), OPTIONS);
			return false;
		}

		// If either contract date is missing, the range test is skipped and any non-null service
		// date passes.
		if ((contractEndDate != null) && (contractStartDate != null)) {

			if (agreedFirstServiceDate.isBefore(contractStartDate) || agreedFirstServiceDate.isAfter(contractEndDate)) {

				result = false;
			}
		}

		if (result) {
			inputAgreedFirstServiceDate.setValid(thisClass);
		} else {
			inputAgreedFirstServiceDate.setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.agreedFirstServiceDate"), OPTIONS);
		}

		return result;
	}

	/**
	 * Fails only when both dates are present and installation is strictly after the last known
	 * service; equal dates pass. Only the installation control is marked, never the service date
	 * control.
	 */
	protected boolean validateLastKnownMaintenanceDateWithInstallationDate() {

		boolean result = true;

		LocalDate installationDate = this.input.getDateInstall().getValue();
		LOGGER.debug("installationDate = {}", installationDate);

		LocalDate lastKnownServiceDate = this.input.getLastKnownServiceDate().getValue();
		LOGGER.debug("lastKnownServiceDate = {}", lastKnownServiceDate);

		if ((installationDate != null) && (lastKnownServiceDate != null)) {

			if (installationDate.isAfter(lastKnownServiceDate)) {

				result = false;
			}
		}

		Class thisClass = this.getClass();
		if (result) {
			this.input.getDateInstall().setValid(thisClass);
		} else {
			this.input.getDateInstall().setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.installationDate"), OPTIONS);
		}

		return result;
	}

	/**
	 * Fails only when both dates are present and the last known service is strictly after the
	 * contract end. Only the last service control is marked.
	 */
	protected boolean validateLastKnownMaintenanceDateWithEndDate() {

		boolean result = true;

		LocalDate lastKnownServiceDate = this.input.getLastKnownServiceDate().getValue();
		LOGGER.debug("lastKnownServiceDate = {}", lastKnownServiceDate);

		LocalDate contractEndDate = this.input.getDateContractEnd().getValue();
		LOGGER.debug("contractEndDate = {}", contractEndDate);

		if ((lastKnownServiceDate != null) && (contractEndDate != null)) {

			if (lastKnownServiceDate.isAfter(contractEndDate)) {

				result = false;
			}
		}

		Class thisClass = this.getClass();
		if (result) {
			this.input.getLastKnownServiceDate().setValid(thisClass);
		} else {
			this.input.getLastKnownServiceDate().setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.lastKnownServiceDate"), OPTIONS);
		}

		return result;
	}

	/**
	 * An empty first delivery date passes. Otherwise each bound is applied only when its date is
	 * present. The delivery date must not be after the agreed first service date, not after the
	 * end date, and not before the start date. So delivery on 2020-05-01 with agreed service
	 * 2020-05-01 passes, while 2020-05-02 fails.
	 */
	protected boolean validateFirstDeliveryDate() {

		boolean result = true;

		LocalDate firstDeliveryDate = this.input.getDateFirstDelivery().getValue();
		LOGGER.debug("firstDeliveryDate = {}", firstDeliveryDate);

		LocalDate contractStartDate = this.input.getDateContractStart().getValue();
		LOGGER.debug("contractStartDate = {}", contractStartDate);

		LocalDate contractEndDate = this.input.getDateContractEnd().getValue();
		LOGGER.debug("contractEndDate = {}", contractEndDate);

		LocalDate agreedFirstServiceDate = this.input.getDateAgreedFirstService().getValue();
		LOGGER.debug("agreedFirstServiceDate = {}", agreedFirstServiceDate);

		if (firstDeliveryDate != null) {

			if (((agreedFirstServiceDate != null) && firstDeliveryDate.isAfter(agreedFirstServiceDate)) || //
					((contractEndDate != null) && firstDeliveryDate.isAfter(contractEndDate)) || //
					((contractStartDate != null) && firstDeliveryDate.isBefore(contractStartDate))) {

				result = false;
			}
		}

		Class thisClass = this.getClass();
		if (result) {
			this.input.getDateFirstDelivery().setValid(thisClass);
		} else {
			this.input.getDateFirstDelivery().setInvalid(thisClass,
					this.resourceBundle.getString("contract.validation.firstDeliveryDate"), OPTIONS);
		}

		return result;
	}

	/**
	 * Each combo box is checked only if its control exists. The first check assigns its result
	 * directly, and every later one is combined with &&, so after the first empty combo the rest
	 * are not marked.
	 */
	protected boolean validateSystemParameters() {

		boolean validateSystemParameters = true;

		AsqComboBoxControl<?> comboMilkingStyle = this.input.getComboMilkingStyle();
		if (comboMilkingStyle != null) {
			validateSystemParameters = this.validateAsqComboBoxControl(comboMilkingStyle, "milkingStyle");
		}

		AsqComboBoxControl<?> comboMilkingType = this.input.getComboMilkingType();
		if (comboMilkingType != null) {
			validateSystemParameters = validateSystemParameters
					&& this.validateAsqComboBoxControl(comboMilkingType, "milkingType");
		}

		AsqComboBoxControl<?> comboMilkingModel = this.input.getComboMilkingModel();
		if (comboMilkingModel != null) {
			validateSystemParameters = validateSystemParameters
					&& this.validateAsqComboBoxControl(comboMilkingModel, "milkingModel");
		}

		AsqComboBoxControl<?> comboFrequencyOfVisits = this.input.getComboFrequencyOfVisits();
		if (comboFrequencyOfVisits != null) {
			validateSystemParameters = validateSystemParameters
					&& this.validateAsqComboBoxControl(comboFrequencyOfVisits, "frequencyOfVisits");
		}

		// The agreed first service type combo is also checked in the voluntary branch of
		// validate().
		AsqComboBoxControl<?> comboAgreedFirstServiceType = this.input.getComboAgreedFirstServiceType();
		if (comboAgreedFirstServiceType != null) {
			validateSystemParameters = validateSystemParameters
					&& this.validateAsqComboBoxControl(comboAgreedFirstServiceType, "agreedFirstServiceType");
		}

		return validateSystemParameters;
	}

	/**
	 * Follows the same pattern as validateSystemParameters, using text fields. Absent controls are
	 * skipped, and the checks stop at the first empty field.
	 */
	protected boolean validatePlantParameters() {

		boolean validatePlantParameters = true;

		AsqTextFieldControl txtMilkingUnitsCount = this.input.getTxtMilkingUnitsCount();
		if (txtMilkingUnitsCount != null) {
			validatePlantParameters = this.validateAsqTextFieldControl(txtMilkingUnitsCount, "milkingUnitsCount");
		}

		AsqTextFieldControl txtMilkingCowsCount = this.input.getTxtMilkingCowsCount();
		if (txtMilkingCowsCount != null) {
			validatePlantParameters = validatePlantParameters
					&& this.validateAsqTextFieldControl(txtMilkingCowsCount, "milkingCowsCount");
		}

		AsqTextFieldControl txtMilkingCowsInHour = this.input.getTxtMilkingCowsInHour();
		if (txtMilkingCowsInHour != null) {
			validatePlantParameters = validatePlantParameters
					&& this.validateAsqTextFieldControl(txtMilkingCowsInHour, "milkingCowsInHour");
		}

		AsqTextFieldControl txtMilkingSessionsCount = this.input.getTxtMilkingSessionsCount();
		if (txtMilkingSessionsCount != null) {
			validatePlantParameters = validatePlantParameters
					&& this.validateAsqTextFieldControl(txtMilkingSessionsCount, "milkingSessionsCount");
		}

		AsqTextFieldControl txtCleaningLength = this.input.getTxtCleaningLength();
		if (txtCleaningLength != null) {
			validatePlantParameters = validatePlantParameters
					&& this.validateAsqTextFieldControl(txtCleaningLength, "cleaningLength");
		}

		return validatePlantParameters;
	}

	/**
	 * Forwards the flag to the input, where it decides which branch the next validate() call
	 * takes.
	 */
	public void setVoluntary(Boolean voluntary) {
		input.setVoluntary(voluntary);
	}
}
