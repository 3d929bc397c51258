package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqDateInputControl;
import com.bralador.asq.client.ui.component.AsqInputControl;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;

/**
 * The input for the seasonal milking validation object. Holds the relevant JavaFX controls that are included in the calculation. Will deliver these inputs to the
 * validation object as a list of control. Also provides other specific getters for direct access.
 * <ul>
 * <li>Contract start date</li>
 * <li>Contract end date</li>
 * <li>First delivery date</li>
 * <li>First service date</li>
 * <li>Downtime from date</li>
 * <li>Downtime to date</li>
 * <li>Downtime consumable delivery date</li>
 * <li>Downtime maintenance date</li>
 * </ul>
 * 
 * 
 */
public class SeasonalMilkingValidationInput {

	/** The list of input controls the validation uses. */
	private final List<AsqInputControl> inputControls = new ArrayList<>();
    
    /** The contract start date */
	private final AsqDateInputControl contractStartDate;

	/** The contract end date */
	private final AsqDateInputControl contractEndDate;

	/** The optional agreed first delivery date */
	private final AsqDateInputControl agreedFirstDeliveryDate;

	/** The optional agreed first service date */
	private final AsqDateInputControl agreedFirstServiceDate;

	/** The start date of the downtime */
	private final AsqDateInputControl downtimeFromDate;

	/** The end date of the downtime */
	private final AsqDateInputControl downtimeToDate;

	/** The first delivery date during the downtime period */
	private final AsqDateInputControl downtimeConsumableDeliveryDate;

	/** The first maintenance date during the downtime period */
	private final AsqDateInputControl downtimeMaintenanceDate;

    /** The voluntary means there is no seasonal milking */
	private final BooleanProperty voluntaryMilkingProperty;
	
	/**
	 * Instantiates a new validation input. Pass on all the relevant input fields at creation time. The date input fields (JavaFX controls) will then be added to a list to be used by
	 * the validation.
	 * 
	 * @param contractStartDate
	 * @param contractEndDate
	 * @param agreedFirstDeliveryDate
	 * @param agreedFirstServiceDate
	 * @param downtimeFromDate
	 * @param downtimeToDate
	 * @param downtimeConsumableDeliveryDate
	 * @param downtimeMaintenanceDate
	 * @param voluntaryMilkingProperty
	 */
	public SeasonalMilkingValidationInput(final AsqDateInputControl contractStartDate, final AsqDateInputControl contractEndDate, final AsqDateInputControl agreedFirstDeliveryDate,
	        final AsqDateInputControl agreedFirstServiceDate, final AsqDateInputControl downtimeFromDate, final AsqDateInputControl downtimeToDate,
	        final AsqDateInputControl downtimeConsumableDeliveryDate, final AsqDateInputControl downtimeMaintenanceDate, final BooleanProperty voluntaryMilkingProperty) {
		super();
		// Only the controls are kept here. Their values are read each time a validation runs, so
		// later edits are always seen.
		this.contractStartDate = contractStartDate;
		this.contractEndDate = contractEndDate;
		this.agreedFirstDeliveryDate = agreedFirstDeliveryDate;
		this.agreedFirstServiceDate = agreedFirstServiceDate;
		this.downtimeFromDate = downtimeFromDate;
		this.downtimeToDate = downtimeToDate;
		this.downtimeConsumableDeliveryDate = downtimeConsumableDeliveryDate;
        this.downtimeMaintenanceDate = downtimeMaintenanceDate;
        this.voluntaryMilkingProperty = voluntaryMilkingProperty;
		// The order of this list is fixed: contract start, contract end, first delivery, first
		// service, downtime from, downtime to, consumable delivery, maintenance. Nulls are not
		// checked. An ArrayList accepts null, but the first call made on that entry will then
		// throw.
		inputControls.add(contractStartDate);
		inputControls.add(contractEndDate);
		inputControls.add(agreedFirstDeliveryDate);
		inputControls.add(agreedFirstServiceDate);
		inputControls.add(downtimeFromDate);
		inputControls.add(downtimeToDate);
		inputControls.add(downtimeConsumableDeliveryDate);
		inputControls.add(downtimeMaintenanceDate);
	}

	/**
	 * @return the inputControls
	 */
	public final List<AsqInputControl> getInputControls() {
		// Returns the internal list itself, not a copy. Changes made by a caller alter what the
		// validation reports and clears.
		return this.inputControls;
	}

	/**
	 * @return the contractStartDate
	 */
	public final AsqDateInputControl getContractStartDate() {
		return this.contractStartDate;
	}

	/**
	 * @return the contractEndDate
	 */
	public final AsqDateInputControl getContractEndDate() {
		return this.contractEndDate;
	}

	/**
	 * @return the agreedFirstDeliveryDate
	 */
	public final AsqDateInputControl getAgreedFirstDeliveryDate() {
		return this.agreedFirstDeliveryDate;
	}

	/**
	 * @return the agreedFirstServiceDate
	 */
	public AsqDateInputControl getAgreedFirstServiceDate() {
		return this.agreedFirstServiceDate;
	}

	/**
	 * @return the downtimeFromDate
	 */
	public AsqDateInputControl getDowntimeFromDate() {
		return this.downtimeFromDate;
	}

	/**
	 * @return the downtimeToDate
	 */
	public AsqDateInputControl getDowntimeToDate() {
		return this.downtimeToDate;
	}

	/**
	 * @return the downtimeConsumableDeliveryDate
	 */
	public AsqDateInputControl getDowntimeConsumableDeliveryDate() {
		return this.downtimeConsumableDeliveryDate;
	}

	/**
	 * @return the downtimeMaintenanceDate
	 */
	public AsqDateInputControl getDowntimeMaintenanceDate() {
		return this.downtimeMaintenanceDate;
	}

	/**
	 * @return the voluntaryMilking
	 */
	public boolean isVoluntary() {
		// Reads the property when called, so every run of validate sees the current setting. A
		// null property throws at this point.
		return this.voluntaryMilkingProperty.get();
	}
	


}
