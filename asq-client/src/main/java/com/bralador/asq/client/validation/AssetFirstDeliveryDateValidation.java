package com.bralador.asq.client.validation;

import com.bralador.asq.client.ui.component.AsqInputControl;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A validation control form the asset first delivery date.
 * <p>
 * It is valid, if the date is less then the contract start date OR lies within the range from validationMin to
 * validationMax
 */
public class AssetFirstDeliveryDateValidation extends AbstractInputControlValidationRequirement {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(AssetFirstDeliveryDateValidation.class);

    /** The contract start date. */
    private LocalDate contractStartDate;

    /** The validation min. */
    private LocalDate validationMin;

    /** The validation max. */
    private LocalDate validationMax;

    /**
     * Instantiates a new asset first delivery date validation.
     *
     * @param inputControl            the input control
     * @param contractStartDate       the contract start date
     * @param validationMin           the validation min
     * @param validationMax           the validation max
     * @param validationMessage       the validation message
     * @param options                 graphic option
     */
    public AssetFirstDeliveryDateValidation(final AsqInputControl inputControl, final LocalDate contractStartDate,
            final LocalDate validationMin, final LocalDate validationMax, final String validationMessage,
            final GraphicOptionEnum... options) {
        // Both constructors set the same fields; the one without options applies only
        // DEFAULT_OPTIONS.
        super(inputControl, validationMessage, options);
        validationType = ValidationTypeEnum.DATE_RANGE;
        this.contractStartDate = contractStartDate;
        this.validationMin = validationMin;
        this.validationMax = validationMax;
    }

    /**
     * Instantiates a new asset first delivery date validation.
     *
     * @param inputControl          the input control
     * @param contractStartDate     the contract start date
     * @param validationMin         the validation min
     * @param validationMax         the validation max
     * @param validationMessage     the validation message
     */
    public AssetFirstDeliveryDateValidation(final AsqInputControl inputControl, final LocalDate contractStartDate,
            final LocalDate validationMin, final LocalDate validationMax, final String validationMessage) {
        super(inputControl, validationMessage);
        validationType = ValidationTypeEnum.DATE_RANGE;
        this.contractStartDate = contractStartDate;
        this.validationMin = validationMin;
        this.validationMax = validationMax;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bralador.asq.client.validation.ValidationRequirement#validate()
     */
    @Override
    public boolean validate() {
        // Reset on every run so a false result from an earlier run cannot outlive a passing input.
        validationResult = true;
        final Class<?> thisClass = getClass();

        // The start date check runs first. A date before the contract start is accepted even when
        // it lies outside validationMin to validationMax.
        if (FormValidator.matchDateLess(inputControl.getText(), contractStartDate)) {
            inputControl.setValid(thisClass);
        } else if (FormValidator.matchDateRange(inputControl.getText(), validationMin, validationMax)) {
            // Reached only for dates on or after the contract start that fall within the min to
            // max range.
            inputControl.setValid(thisClass);
        } else {
            validationResult = false;
            // The options list already ends with DEFAULT_OPTIONS and has no duplicates.
            inputControl.setInvalid(thisClass, validationMessage,
                    options.toArray(new GraphicOptionEnum[options.size()]));
        }

        LOGGER.debug("validationResult = {}, input = {}", validationResult, inputControl.getText());

        return validationResult;
    }

    /**
     * Gets the contract start date.
     *
     * @return the contract start date
     */
    public final LocalDate getContractStartDate() {
        return contractStartDate;
    }

    /**
     * Sets the contract start date.
     *
     * @param contractStartDate the contract start date to set
     */
    public final void setContractStartDate(final LocalDate contractStartDate) {
        // Changing a bound does not update the control's shown state; that happens only on the
        // next validate().
        this.contractStartDate = contractStartDate;
    }

    /**
     * Gets the validation min.
     *
     * @return the validation min
     */
    public final LocalDate getValidationMin() {
        return validationMin;
    }

    /**
     * Sets the validation min.
     *
     * @param validationMin the validation min to set
     */
    public final void setValidationMin(final LocalDate validationMin) {
        this.validationMin = validationMin;
    }

    /**
     * Gets the validation max.
     *
     * @return the validation max
     */
    public final LocalDate getValidationMax() {
        return validationMax;
    }

    /**
     * Sets the validation max.
     *
     * @param validationMax the validation max to set
     */
    public final void setValidationMax(final LocalDate validationMax) {
        this.validationMax = validationMax;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Inherited fields are listed as well, so the output shows the full validation state.
        return "AssetFirstDeliveryDateValidation [inputControl=" + inputControl + ", options=" + options
                + ", validationType=" + validationType + ", contractStartDate=" + contractStartDate + ", validationMin="
                + validationMin + ", validationMax=" + validationMax + ", validationMessage=" + validationMessage
                + ", validationResult=" + validationResult + "]";
    }

}
