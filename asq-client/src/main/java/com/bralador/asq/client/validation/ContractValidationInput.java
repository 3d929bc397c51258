/*
 * Bundles the controls of one contract form so that validation code can reach each control through
 * a getter and walk a subset of them through getInputControls. The full constructor stores every
 * control and builds that list: the four contract dates are always added, then the last known
 * service date, first delivery date, plant start date and VMS model combo, each only when it is
 * non-null. The four shorter constructors delegate to the full one and pass null for the controls
 * their form lacks, so the list and the two known flags depend only on which arguments were given.
 * Text fields and plain combo boxes are kept for getters but never enter the list, and voluntary
 * starts false until setVoluntary changes it.
 */
package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqComboBoxControl;
import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqFavoriteComboBoxControl;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.client.ui.component.AsqTextFieldControl;
import com.bralador.asq.database.entities.Component;

import java.util.ArrayList;
import java.util.List;

public class ContractValidationInput {

	/**
	 * Order is fixed by the constructor: contract start, contract end, install, agreed first
	 * service, then whichever optional dates or combo were supplied, in that order.
	 * getInputControls returns this same list object, so callers iterate or change it directly.
	 */
	private final List<AsqInputControl> inputControls = new ArrayList<AsqInputControl>();

	private final AsqDateInputControl dateContractStart;
	private final AsqDateInputControl dateContractEnd;
	private final AsqDateInputControl dateAgreedFirstService;
	private final AsqDateInputControl lastKnownServiceDate;
	private final AsqDateInputControl dateInstall;
	private final AsqDateInputControl datePlantStartDate;
	private final AsqDateInputControl dateFirstDelivery;
	private final AsqFavoriteComboBoxControl<Component> comboVmsModel;

	private final AsqTextFieldControl txtPumpRunningHours;
	private final AsqTextFieldControl txtCompressorRunningHours;
	private final AsqTextFieldControl txtDeliveryInterval;
	private final AsqTextFieldControl txtMilkingUnitsCount;
	private final AsqTextFieldControl txtMilkingCowsCount;
	private final AsqTextFieldControl txtMilkingCowsInHour;
	private final AsqTextFieldControl txtMilkingSessionsCount;
	private final AsqTextFieldControl txtCleaningLength;
	private final AsqComboBoxControl<?> comboMilkingStyle;
	private final AsqComboBoxControl<?> comboMilkingType;
	private final AsqComboBoxControl<?> comboMilkingModel;
	private final AsqComboBoxControl<?> comboFrequencyOfVisits;
	private final AsqComboBoxControl<?> comboAgreedFirstServiceType;
	
	/**
	 * Both flags record whether the control was passed in (non-null), not whether the user entered
	 * a date in it.
	 */
	private final boolean lastServiceDateKnown;
	private final boolean dateFirstDeliveryKnown;

	/**
	 * Boxed Boolean, so it can hold null after setVoluntary(null) even though the constructor sets
	 * false.
	 */
	private Boolean voluntary;

	/**
	 * Positional order here differs from the field order: install comes before agreed first
	 * service, and first delivery before last known service date. Every delegating constructor
	 * must pass arguments in exactly this order, because swapping two controls of the same type
	 * would compile but wire the wrong control.
	 */
	public ContractValidationInput(AsqDateInputControl dateContractStart, AsqDateInputControl dateContractEnd,
			AsqDateInputControl dateInstall, AsqDateInputControl dateAgreedFirstService,
			AsqDateInputControl dateFirstDelivery, AsqDateInputControl lastKnownServiceDate,
			AsqDateInputControl datePlantStartDate, AsqFavoriteComboBoxControl<Component> comboVmsModel,
			AsqTextFieldControl txtPumpRunningHours,
			AsqTextFieldControl txtCompressorRunningHours, AsqTextFieldControl txtDeliveryInterval,
			AsqTextFieldControl txtMilkingUnitsCount, AsqTextFieldControl txtMilkingCowsCount,
			AsqTextFieldControl txtMilkingCowsInHour, AsqTextFieldControl txtMilkingSessionsCount,
			AsqTextFieldControl txtCleaningLength, AsqComboBoxControl<?> comboMilkingStyle,
			AsqComboBoxControl<?> comboMilkingType, AsqComboBoxControl<?> comboMilkingModel,
			AsqComboBoxControl<?> comboFrequencyOfVisits, AsqComboBoxControl<?> comboAgreedFirstServiceType) {
		this.dateContractStart = dateContractStart;
		this.dateContractEnd = dateContractEnd;
		this.dateInstall = dateInstall;
		this.dateAgreedFirstService = dateAgreedFirstService;
		this.lastKnownServiceDate = lastKnownServiceDate;
		this.datePlantStartDate = datePlantStartDate;
		this.comboVmsModel = comboVmsModel;
		this.dateFirstDelivery = dateFirstDelivery;
		this.txtPumpRunningHours = txtPumpRunningHours;
		this.txtCompressorRunningHours = txtCompressorRunningHours;
		this.txtDeliveryInterval = txtDeliveryInterval;
		this.txtMilkingUnitsCount = txtMilkingUnitsCount;
		this.txtMilkingCowsCount = txtMilkingCowsCount;
		this.txtMilkingCowsInHour = txtMilkingCowsInHour;
		this.txtMilkingSessionsCount = txtMilkingSessionsCount;
		this.txtCleaningLength = txtCleaningLength;
		this.comboMilkingStyle = comboMilkingStyle;
		this.comboMilkingType = comboMilkingType;
		this.comboMilkingModel = comboMilkingModel;
		this.comboFrequencyOfVisits = comboFrequencyOfVisits;
		this.comboAgreedFirstServiceType = comboAgreedFirstServiceType;
		
		// These four are added with no null check, so the list always starts with exactly these
		// four entries.
		this.inputControls.add(dateContractStart);
		this.inputControls.add(dateContractEnd);
		this.inputControls.add(dateInstall);
		this.inputControls.add(dateAgreedFirstService);
		// A null control means this form has no last service date; the flag is then false and the
		// control stays out of the list.
		this.lastServiceDateKnown = lastKnownServiceDate != null;
		if (this.lastServiceDateKnown) {
			this.inputControls.add(lastKnownServiceDate);
		}
		this.dateFirstDeliveryKnown = dateFirstDelivery != null;
		if (this.dateFirstDeliveryKnown) {
			this.inputControls.add(dateFirstDelivery);
		}
		// Plant start date and VMS model get no known flag; callers can only tell they are absent
		// because the getters return null.
		if (datePlantStartDate != null) {
			this.inputControls.add(datePlantStartDate);
		}
		if (comboVmsModel != null) {
			this.inputControls.add(comboVmsModel);
		}
		this.voluntary = false;
	}
	
	/**
	 * Smallest variant: only the four dates and the two combos. The list holds just the four
	 * dates, and both known flags are false.
	 */
	public ContractValidationInput(AsqDateInputControl dateContractStart, AsqDateInputControl dateContractEnd,
			AsqDateInputControl dateInstall, AsqDateInputControl dateAgreedFirstService, AsqComboBoxControl<?> comboFrequencyOfVisits,
			AsqComboBoxControl<?> comboAgreedFirstServiceType) {
		this(dateContractStart, dateContractEnd, dateInstall, dateAgreedFirstService, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, comboFrequencyOfVisits, comboAgreedFirstServiceType);
	}

	/**
	 * Adds first delivery and delivery interval. When dateFirstDelivery is non-null it becomes the
	 * fifth list entry and dateFirstDeliveryKnown is true; the last service date stays absent.
	 */
	public ContractValidationInput(AsqDateInputControl dateContractStart, AsqDateInputControl dateContractEnd,
			AsqDateInputControl dateInstall, AsqDateInputControl dateAgreedFirstService,
			AsqDateInputControl dateFirstDelivery, AsqTextFieldControl txtDeliveryInterval,
			AsqComboBoxControl<?> comboFrequencyOfVisits, AsqComboBoxControl<?> comboAgreedFirstServiceType) {
		this(dateContractStart, dateContractEnd, dateInstall, dateAgreedFirstService, dateFirstDelivery, null,
				null, null, null, null, txtDeliveryInterval, null, null, null, null, null, null, null, null,
				comboFrequencyOfVisits, comboAgreedFirstServiceType);
	}

	/**
	 * Milking variant. Its parameter order puts txtDeliveryInterval before the running-hours
	 * fields, but the call below moves it after the compressor field to match the full
	 * constructor. It passes null for agreed first service type, plant start date and VMS model.
	 */
	public ContractValidationInput(AsqDateInputControl dateContractStart, AsqDateInputControl dateContractEnd,
			AsqDateInputControl dateInstall, AsqDateInputControl dateAgreedFirstService,
			AsqDateInputControl dateFirstDelivery, AsqDateInputControl lastKnownServiceDate,
			AsqTextFieldControl txtDeliveryInterval, AsqTextFieldControl txtPumpRunningHours,
			AsqTextFieldControl txtCompressorRunningHours, AsqTextFieldControl txtMilkingUnitsCount,
			AsqTextFieldControl txtMilkingCowsCount, AsqTextFieldControl txtMilkingCowsInHour,
			AsqTextFieldControl txtMilkingSessionsCount, AsqTextFieldControl txtCleaningLength,
			AsqComboBoxControl<?> comboMilkingStyle, AsqComboBoxControl<?> comboMilkingType,
			AsqComboBoxControl<?> comboMilkingModel, AsqComboBoxControl<?> comboFrequencyOfVisits) {
		this(dateContractStart, dateContractEnd, dateInstall, dateAgreedFirstService, dateFirstDelivery, lastKnownServiceDate,
				null, null, txtPumpRunningHours,
				txtCompressorRunningHours, txtDeliveryInterval, txtMilkingUnitsCount, txtMilkingCowsCount,
				txtMilkingCowsInHour, txtMilkingSessionsCount, txtCleaningLength, comboMilkingStyle,
				comboMilkingType, comboMilkingModel, comboFrequencyOfVisits, null);
	}
	
	/**
	 * Variant without first delivery, so dateFirstDeliveryKnown is always false. The list gains up
	 * to three extra entries here: last known service date, plant start date and VMS model, each
	 * added only if non-null.
	 */
	public ContractValidationInput(AsqDateInputControl dateContractStart, AsqDateInputControl dateContractEnd,
			AsqDateInputControl dateInstall, AsqDateInputControl dateAgreedFirstService,
			AsqDateInputControl lastKnownServiceDate, AsqDateInputControl datePlantStartDate, AsqFavoriteComboBoxControl<Component> comboVmsModel, AsqComboBoxControl<?> comboAgreedFirstServiceType) {
		this(dateContractStart, dateContractEnd, dateInstall, dateAgreedFirstService, null, lastKnownServiceDate,
				datePlantStartDate, comboVmsModel, null, null, null, null, null, null, null, null, null, null, null,
				null, comboAgreedFirstServiceType);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public final List<AsqInputControl> getInputControls() {
		return inputControls;
	}

	public final AsqDateInputControl getDateContractStart() {
		return dateContractStart;
	}

	public final AsqDateInputControl getDateContractEnd() {
		return dateContractEnd;
	}

	public final AsqDateInputControl getDateAgreedFirstService() {
		return dateAgreedFirstService;
	}

	/**
	 * Like the other optional getters, this returns null when the constructor used did not supply
	 * the control.
	 */
	public final AsqDateInputControl getLastKnownServiceDate() {
		return lastKnownServiceDate;
	}

	public final AsqDateInputControl getDateInstall() {
		return dateInstall;
	}

	public final boolean isLastServiceDateKnown() {
		return lastServiceDateKnown;
	}

	public final AsqDateInputControl getDatePlantStartDate() {
		return datePlantStartDate;
	}

	public final AsqFavoriteComboBoxControl<Component> getComboVmsModel() {
		return comboVmsModel;
	}

	public final AsqDateInputControl getDateFirstDelivery() {
		return dateFirstDelivery;
	}

	public final boolean isDateFirstDeliveryKnown() {
		return dateFirstDeliveryKnown;
	}

	public final void setVoluntary(Boolean voluntary) {
		this.voluntary = voluntary;
	}

	/**
	 * Returns null if setVoluntary(null) was called, so unboxing the result into a boolean would
	 * throw.
	 */
	public final Boolean isVoluntary() {
		return voluntary;
	}

	/**
	 * The text field and plain combo getters return null for every constructor variant that does
	 * not take that control.
	 */
	public AsqTextFieldControl getTxtPumpRunningHours() {
		return txtPumpRunningHours;
	}

	public AsqTextFieldControl getTxtCompressorRunningHours() {
		return txtCompressorRunningHours;
	}

	public AsqTextFieldControl getTxtDeliveryInterval() {
		return txtDeliveryInterval;
	}

	public AsqTextFieldControl getTxtMilkingUnitsCount() {
		return txtMilkingUnitsCount;
	}

	public AsqTextFieldControl getTxtMilkingCowsCount() {
		return txtMilkingCowsCount;
	}

	public AsqTextFieldControl getTxtMilkingCowsInHour() {
		return txtMilkingCowsInHour;
	}

	public AsqTextFieldControl getTxtMilkingSessionsCount() {
		return txtMilkingSessionsCount;
	}

	public AsqTextFieldControl getTxtCleaningLength() {
		return txtCleaningLength;
	}

	public AsqComboBoxControl<?> getComboMilkingStyle() {
		return comboMilkingStyle;
	}

	public AsqComboBoxControl<?> getComboMilkingType() {
		return comboMilkingType;
	}

	public AsqComboBoxControl<?> getComboMilkingModel() {
		return comboMilkingModel;
	}

	public AsqComboBoxControl<?> getComboFrequencyOfVisits() {
		return comboFrequencyOfVisits;
	}

	public AsqComboBoxControl<?> getComboAgreedFirstServiceType() {
		return comboAgreedFirstServiceType;
	}

}
