/*
 * Base calculator for consumable quantities of a quotation, paired with a
 * ConsumableCalculationContext that decides when work is redone. Static helpers convert between
 * yearly consumption and drum counts, and between ready-to-use and concentrate amounts by the
 * detergent's dilution rate and density. calculate() guards the doCalculate() hook with the
 * context's changed flag, and the protected helpers read quotation parameters and conversion
 * factors to the session's chosen weight or volume unit.
 */
package com.bralador.asq.client.model;

import static java.math.MathContext.DECIMAL64;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumableCalculator implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableCalculator.class);

    private static final long serialVersionUID = 8893625747508213446L;

    protected final QuotationModel quotation;
    /**
     * Shared with subclasses, which may narrow it to their own context type; its changed flag
     * gates calculate().
     */
    protected final ConsumableCalculationContext context;

    public ConsumableCalculator(QuotationModel quotation, ConsumableCalculationContext context) {
        this.quotation = quotation;
        this.context = context;
    }

    /**
     * Rounds up to whole drums: 250 over drums of 20 gives 12.5, returned as 13. Returns null for
     * a missing argument, a drum volume of zero or less, or an arithmetic failure, which is only
     * logged.
     */
    public static BigDecimal getDrumCount(BigDecimal yearConsumption, BigDecimal drumVolume) {
        BigDecimal result = null;

        if (yearConsumption != null && drumVolume != null && drumVolume.compareTo(BigDecimal.ZERO) > 0) {
            try {
                result = yearConsumption.divide(drumVolume, DECIMAL64).setScale(0, RoundingMode.UP);
            } catch (ArithmeticException ex) {
                LOGGER.error("ArithmeticException in getDrumCount: {}", ex);
            }
        }

        return result;
    }

    /**
     * Inverse of getDrumCount without any rounding: 13 drums of 20 give 260, so a round trip can
     * exceed the original consumption. Follows the same null rules as getDrumCount.
     */
    public static BigDecimal getYearConsumption(BigDecimal drumCount, BigDecimal drumVolume) {
        if (drumCount == null || drumVolume == null || drumVolume.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }

        try {
            return drumCount.multiply(drumVolume, DECIMAL64);
        } catch (ArithmeticException ex) {
            LOGGER.error("ArithmeticException in getYearConsumption: {}", ex);
            return null;
        }
    }

    /**
     * Scales ready-to-use consumption by the dilution, and for powder also by the density in kg
     * per litre when one is recorded. Liquid example: 1000 × 0.02 = 20. With no dilution rate or
     * value, or another physical state, the input is returned unchanged.
     */
    public static BigDecimal getConcentrateConsumption(QuotationDetergent quotationDetergent, BigDecimal consumption) {
        BigDecimal result = consumption;

        Detergent detergent = quotationDetergent.getDetergent();

        String physicalState = detergent.getDetergentPowderOrLiq();
        BigDecimal density = detergent.getDetergentDensityKgLiter();
        DilutionRate dilutionRate = quotationDetergent.getDilutionRate();

        if (dilutionRate != null) {
            BigDecimal dilutionValue = dilutionRate.getDilution();
            if (dilutionValue != null) {
                if ("Powder".equals(physicalState)) {
                    result = consumption.multiply(dilutionValue, DECIMAL64);
                    if (density != null) {
                        result = result.multiply(density, DECIMAL64);
                    }
                } else if ("Liquid".equals(physicalState)) {
                    result = consumption.multiply(dilutionValue, DECIMAL64);
                }
            }
        }
        return result;
    }

    /**
     * Reverse of getConcentrateConsumption. Unlike it, this returns zero rather than the input
     * when no dilution applies, and zero when a powder has no density or when a division fails
     * (such as a dilution of zero).
     */
    public static BigDecimal getReadyToUseConsumption(QuotationDetergent qotationDetergent, BigDecimal consumption) {
        BigDecimal result = BigDecimal.ZERO;

        Detergent detergent = qotationDetergent.getDetergent();

        String physicalState = detergent.getDetergentPowderOrLiq();
        BigDecimal density = detergent.getDetergentDensityKgLiter();
        DilutionRate dilutionRate = qotationDetergent.getDilutionRate();

        if (dilutionRate != null) {
            BigDecimal dilutionValue = dilutionRate.getDilution();

            if (dilutionValue != null) {
                try {
                    if ("Powder".equals(physicalState)) {
                        if (density != null) {
                            // Powder divides twice, undoing both factors of
                            // getConcentrateConsumption: 25 over a dilution of 0.02 is 1250, and
                            // over a density of 1.25 gives 1000, matching 1000 × 0.02 × 1.25 = 25.
                            result = consumption.divide(dilutionValue, DECIMAL64)
                                    .divide(density, DECIMAL64);
                        }
                    } else if ("Liquid".equals(physicalState)) {
                        result = consumption.divide(dilutionValue, DECIMAL64);
                    }
                } catch (ArithmeticException ex) {
                    LOGGER.error("ArithmeticException in getReadyToUseConsumption: {}", ex);
                }
            }
        }
        return result;
    }

    /**
     * Recomputes only when the context reports a change; the flag is cleared after doCalculate
     * returns, so an exception thrown there leaves it set and the next call tries again.
     */
    public void calculate() {
        if (context.isChanged()) {
            doCalculate();
            context.setChanged(false);
        }
    }

    /**
     * Empty hook; subclasses put their computation here and are reached through calculate().
     */
    protected void doCalculate() {
    }

    /**
     * A null parameter value counts as zero, so arithmetic in subclasses never receives null from
     * this helper.
     */
    protected BigDecimal getParameterValue(String fieldName) {
        BigDecimal value = quotation.getParameterValue(fieldName);

        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Picks the target by the unit's type: weight units convert to the session's weight unit,
     * every other type to its volume unit. The unit must not be null.
     */
    protected BigDecimal getConversionToStandardUserUnits(MeasurementUnit measurementUnit) {

        BigDecimal conversionToUserUnits;
        ConversionHelper conversionHelper = new ConversionHelper();

        if (MeasurementUnit.WEIGHT_UNIT.equals(measurementUnit.getMeasurementUnitTypeId())) {
            conversionToUserUnits = conversionHelper.getConversionValue(measurementUnit, UserSession.getInstance().getWeightUnit());
        } else {
            conversionToUserUnits = conversionHelper.getConversionValue(measurementUnit, UserSession.getInstance().getVolumeUnit());
        }

        return conversionToUserUnits;
    }
}
