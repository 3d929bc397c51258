package com.bralador.asq.client.validation;

import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingHelper;
import com.bralador.asq.client.model.milking.seasonal.SeasonalMilkingPeriod;
import com.bralador.asq.client.ui.component.AsqInputControl;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SeasonalMilkingValidation validates the following when milking is not voluntary and a downtime period is given:
 * <ul>
 * <li>Consumables delivery date during the downtime must be provided and lie within the first inactive period</li>
 * <li>Agreed first delivery date must be outside the downtime period or on the consumables delivery date</li>
 * <li>Agreed first service date must be outside the downtime period or on the maintenance date</li>
 * </ul>
 * 
 */
public class SeasonalMilkingValidation extends AbstractValidationRequirement {

	/** The logger. */
	private final static Logger LOGGER = LoggerFactory.getLogger(SeasonalMilkingValidation.class);

    /**
     * Keys into the resource bundle. ResourceBundle.getString throws MissingResourceException if a
     * key is absent.
     */
    public static final String CONSUMABLE_DELIVERY_DATE_MANDATORY = "seasonalMilking.validation.downtimeConsumableDeliveryDate.mandatory";

    public static final String CONSUMABLE_DELIVERY_DATE_NOT_WITHIN_PERIOD = "seasonalMilking.validation.downtimeConsumableDeliveryDate.notWithinDowntimePeriod";

    public static final String AGREED_FIRST_DELIVERY_DATE_WITHIN_PERIOD = "seasonalMilking.validation.agreedFirstDeliveryDate.withinDowntimePeriod";
    
    public static final String AGREED_FIRST_SERVICE_DATE_WITHIN_PERIOD = "seasonalMilking.validation.agreedFirstServiceDate.withinDowntimePeriod";

	/** The input check for this validation. */
	protected final SeasonalMilkingValidationInput input;

	/** The resource bundle ot check for localized text. */
	protected final ResourceBundle resourceBundle;
	
    /** The options to use when displaying the information to the user */
    private final static GraphicOptionEnum[] OPTIONS = {GraphicOptionEnum.DEFAULT_OPTIONS, GraphicOptionEnum.SHOW_WARNING_TOOLTIP};

	/**
	 * Instantiates a new seasonal milking validation.
	 * 
	 * @param input
	 *            the input controls to validate
	 * @param errorMessage
	 *            the error message
	 * @param resourceBundle
	 *            the resource bundle for localized messages
	 */
	public SeasonalMilkingValidation(final SeasonalMilkingValidationInput input, final String errorMessage, final ResourceBundle resourceBundle) {
		super(errorMessage);

		// Every outcome of this requirement is reported as a CONTRACT validation.
		this.validationType = ValidationTypeEnum.CONTRACT;
		this.input = input;
		this.resourceBundle = resourceBundle;

	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
	 */
	@Override

    public boolean validate() {
        // When milking is voluntary, or either downtime date is empty, the result is true and no
        // control state is changed here. Use clear() to reset the controls.
        validationResult = true;
        final LocalDate downtimeFromDate = this.input.getDowntimeFromDate().getValue();
        final LocalDate downtimeToDate = this.input.getDowntimeToDate().getValue();
        if (!this.input.isVoluntary()) {
            // only validated when milking is not voluntary
            if (!ObjectUtils.atLeastOneIsNull(downtimeFromDate, downtimeToDate)) {
                // the downtime dates are there so validate other fields
                // objects for calculations
                final SeasonalMilkingHelper seasonalMilkingHelper = SeasonalMilkingHelper.Builder.createSeasonalMilkingHelperForPeriod(this.input.getContractStartDate().getValue(), this.input.getContractEndDate().getValue()).withDowntimePeriod(downtimeFromDate, downtimeToDate)
                        .withDowntimeConsumableDelivery(this.input.getDowntimeConsumableDeliveryDate().getValue())
                        .withQuotationFirstDelivery(this.input.getAgreedFirstDeliveryDate().getValue()).build();                
                // The && short-circuits, so checks after the first failure do not run and their
                // controls keep their previous state. Keep this order. The first delivery check
                // reads the consumable delivery date's month without a null check, and this check
                // returns false for a null date before that read can happen.
                validationResult = validationResult && validateDowntimeConsumableDeliveryDate(seasonalMilkingHelper);
                validationResult = validationResult && validateAgreedFirstDeliveryDate();
                validationResult = validationResult && validateAgreedFirstServiceDate();
                LOGGER.debug("validationResult = {}", validationResult);
                return validationResult;
            }
        }
        return validationResult;
    }

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.validation.ValidationRequirement#getInputControls()
	 */
	@Override
	public final List<AsqInputControl> getInputControls() {
		// Returns the input's own list, not a copy.
		return this.input.getInputControls();
	}

	/* (non-Javadoc)
	 * @see com.bralador.asq.client.validation.AbstractValidationRequirement#clear()
	 */
	@Override
	public final void clear() {
		// Resets all eight controls of the input under this class's key, including ones that
		// validate never marks.
		final Class<?> thisClass = this.getClass();
		for (final AsqInputControl inputControl: this.input.getInputControls()) {
			inputControl.setValid(thisClass);
		}
	}

	/**
	 * Validate that the consumable delivery date is within the inactive period. Set a valid or invalid status.
	 */
	private boolean validateDowntimeConsumableDeliveryDate(final SeasonalMilkingHelper seasonalMilkingHelper) {
		final LocalDate contractStartDate = this.input.getContractStartDate().getValue();
		final LocalDate downtimeFromDate = this.input.getDowntimeFromDate().getValue();
		final LocalDate downtimeConsumableDeliveryDate = this.input.getDowntimeConsumableDeliveryDate().getValue();
		final Class<?> thisClass = this.getClass();
		boolean result;
		// An empty consumable delivery date fails with the mandatory message.
		if (downtimeConsumableDeliveryDate == null) {
			result = false;
			this.input.getDowntimeConsumableDeliveryDate().setInvalid(thisClass, this.resourceBundle.getString(SeasonalMilkingValidation.CONSUMABLE_DELIVERY_DATE_MANDATORY), OPTIONS);
		} else if (contractStartDate == null) {
			result = false;
		} else {
			// Only the first inactive period is checked. If the helper reports no inactive period,
			// the date passes.
			final List<SeasonalMilkingPeriod> inactivePeriods = seasonalMilkingHelper.getPeriods(false);
			if (CollectionUtils.isEmpty(inactivePeriods)) {
				// seasonal milking is not enabled for the complete contract
				// period so no more validation necessary
				result = true;
			} else {
				final SeasonalMilkingPeriod firstDowtimePeriod = inactivePeriods.get(0);
				// Only months are compared. The year is incremented when the downtime starts in a
				// later month than the delivery date. For example, from-month 11 and delivery
				// month 1 gives 11 > 1, the case where the downtime runs over the year end. When
				// both dates fall in the same month, the year is not incremented.
				final boolean incrementYear = downtimeFromDate.getMonthValue() > downtimeConsumableDeliveryDate.getMonthValue();
				final LocalDate adjustedDowntimeConsumableDeliveryDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeConsumableDeliveryDate, firstDowtimePeriod.getStart(), incrementYear);
				result = TemporalUtils.isBetweenDates(adjustedDowntimeConsumableDeliveryDate, firstDowtimePeriod.getStart(), firstDowtimePeriod.getEnd(), true, true);
				if (!result) {
					this.input.getDowntimeConsumableDeliveryDate().setInvalid(thisClass, this.resourceBundle.getString(SeasonalMilkingValidation.CONSUMABLE_DELIVERY_DATE_NOT_WITHIN_PERIOD), OPTIONS);
				}
			}
		}

		// Only the success path marks the control valid. Each failure path sets its own error,
		// except the missing start date.
		if (result) {
			this.input.getDowntimeConsumableDeliveryDate().setValid(thisClass);
		}
		return result;
	}

	/**
	 * Validates the first delivery date. If a downtime is entered the first delivery date should be either outside the downtime period OR on the consumable delivery date.
	 *
	 * @return true, if successful
	 */
	private boolean validateAgreedFirstDeliveryDate() {
		boolean result = true;
		final LocalDate downtimeFromDate = this.input.getDowntimeFromDate().getValue();
		final LocalDate downtimeToDate = this.input.getDowntimeToDate().getValue();
		final LocalDate agreedFirstDeliveryDate = this.input.getAgreedFirstDeliveryDate().getValue();
        final LocalDate downtimeConsumableDeliveryDate = this.input.getDowntimeConsumableDeliveryDate().getValue();
		final Class<?> thisClass = this.getClass();
		// An empty first delivery date passes and is marked valid.
		if (agreedFirstDeliveryDate != null) {
			// now transform the given first delivery date to compare with the downtime dates
			boolean incrementYear = downtimeFromDate.getMonthValue() > downtimeToDate.getMonthValue() ;
			final LocalDate deliveryReferenceDate = downtimeReferenceDate(agreedFirstDeliveryDate, downtimeFromDate, incrementYear);
			final LocalDate adjustedDowntimeFromDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeFromDate, deliveryReferenceDate, false);
			final LocalDate adjustedDowntimeToDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeToDate, deliveryReferenceDate, incrementYear);
		    // Here the consumable delivery date is never null, because validate only reaches this
		    // method after that date has passed its own check.
		    incrementYear = downtimeFromDate.getMonthValue() > downtimeConsumableDeliveryDate.getMonthValue();
			final LocalDate adjustedDowntimeConsumableDeliveryDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeConsumableDeliveryDate, deliveryReferenceDate, incrementYear);		
			// Passes when the date is outside the adjusted downtime, or falls exactly on the
			// adjusted consumable delivery date.
			result = !TemporalUtils.isBetweenDates(agreedFirstDeliveryDate, adjustedDowntimeFromDate, adjustedDowntimeToDate, true, true) || agreedFirstDeliveryDate.isEqual(adjustedDowntimeConsumableDeliveryDate);
		}
		if (result) {
			this.input.getAgreedFirstDeliveryDate().setValid(thisClass);
		} else {
			this.input.getAgreedFirstDeliveryDate().setInvalid(thisClass, this.resourceBundle.getString(SeasonalMilkingValidation.AGREED_FIRST_DELIVERY_DATE_WITHIN_PERIOD), OPTIONS);
		}
		return result;
	}

    /**
     * Validates the first service date. If a downtime and a maintenance date are entered the first service date should be either outside the downtime period OR on the maintenance date.
     *
     * @return true, if successful
     */
    private boolean validateAgreedFirstServiceDate() {
        boolean result = true;
        final LocalDate downtimeFromDate = this.input.getDowntimeFromDate().getValue();
        final LocalDate downtimeToDate = this.input.getDowntimeToDate().getValue();
        final LocalDate agreedFirstServiceDate = this.input.getAgreedFirstServiceDate().getValue();
        final LocalDate downtimeMaintenanceDate = this.input.getDowntimeMaintenanceDate().getValue();
        final Class<?> thisClass = this.getClass();
        if (agreedFirstServiceDate != null) {
            // Without a maintenance date, any first service date passes, even one inside the
            // downtime.
            if (downtimeMaintenanceDate == null) {
                result = true;
            }
            else {
                // now transform the given first service date to compare with the downtime dates
                boolean incrementYear = downtimeFromDate.getMonthValue() > downtimeToDate.getMonthValue() ;
                final LocalDate serviceReferenceDate = downtimeReferenceDate(agreedFirstServiceDate, downtimeFromDate, incrementYear);
                final LocalDate adjustedDowntimeFromDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeFromDate, serviceReferenceDate, false);
                final LocalDate adjustedDowntimeToDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeToDate, serviceReferenceDate, incrementYear);
                // Uses the same rule as the delivery date. The maintenance date takes the next
                // year when its month is before the downtime's from-month.
                incrementYear = downtimeFromDate.getMonthValue() > downtimeMaintenanceDate.getMonthValue();
                final LocalDate adjustedDowntimeMaitenanceDate = TemporalUtils.adjustLocalDateWithYearFrom(downtimeMaintenanceDate, serviceReferenceDate, incrementYear);       
                // Passes when the date is outside the adjusted downtime, or falls exactly on the
                // adjusted maintenance date.
                result = !TemporalUtils.isBetweenDates(agreedFirstServiceDate, adjustedDowntimeFromDate, adjustedDowntimeToDate, true, true) || agreedFirstServiceDate.isEqual(adjustedDowntimeMaitenanceDate);
            }
        }
        if (result) {
            this.input.getAgreedFirstServiceDate().setValid(thisClass);
        }
        else {
            this.input.getAgreedFirstServiceDate().setInvalid(thisClass, this.resourceBundle.getString(SeasonalMilkingValidation.AGREED_FIRST_SERVICE_DATE_WITHIN_PERIOD), OPTIONS);
        }
        return result;
    }

	/**
	 * The date whose year the downtime dates are placed in. For a downtime over the year end, a
	 * date before the downtime's from-month lies in the downtime that began the year before.
	 */
	private static LocalDate downtimeReferenceDate(final LocalDate date, final LocalDate downtimeFromDate,
			final boolean overYearEnd) {
		return overYearEnd && date.getMonthValue() < downtimeFromDate.getMonthValue() ? date.minusYears(1) : date;
	}
}
