/*
 * Computes a percentage ratio between two amounts given in possibly different units. Callers set
 * both units and both amounts, then calculateDosage converts each to liters through
 * MeasurementService and returns the ratio as a percentage with two decimals, or null when any
 * input is unset or the arithmetic fails.
 */
package com.bralador.asq.client.model;

import static java.math.MathContext.DECIMAL64;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DosageCalculator {

    private static final Logger LOGGER = LoggerFactory.getLogger(DosageCalculator.class);

    private MeasurementUnit fromUnit;
    private MeasurementUnit toUnit;
    private BigDecimal fromAmount;
    private BigDecimal toAmount;

    /**
     * Looked up once per instance when it is created, and used as the common target unit for both
     * conversions.
     */
    private final Long litersMeaserementUnitId = Utils.getInstanceId("Measurement Unit Liters");

    public BigDecimal calculateDosage() {
        LOGGER.debug("calling calculateDosage()...");

        BigDecimal result = null;

        if (fromUnit != null && toUnit != null && fromAmount != null && toAmount != null) {
            // With a = 0.001 and b = 1, fromAmount 5 and toAmount 10 give 0.005 / 10 × 100 = 0.05;
            // CEILING rounding lifts any excess, so 0.0501 becomes 0.06.
            try {
                MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);

                // a = conversion(fromUnit, L)
                BigDecimal conversionA = measurementService
                        .getMeasurementConversion(fromUnit.getMeasurementUnitId(), litersMeaserementUnitId);

                // b = conversion(toUnit, L)
                BigDecimal conversionB = measurementService
                        .getMeasurementConversion(toUnit.getMeasurementUnitId(), litersMeaserementUnitId);

                // (a * fromAmount / (b * toAmount)) * 100
                result = conversionA.multiply(fromAmount, DECIMAL64)
                        .divide(conversionB.multiply(toAmount, DECIMAL64), DECIMAL64)
                        .multiply(BigDecimal.valueOf(100), DECIMAL64)
                        .setScale(2, RoundingMode.CEILING);
            } catch (ArithmeticException ex) {
                // Reached when b × toAmount is zero, since division by zero throws; the result
                // then stays null.
                LOGGER.error("ArithmeticException in calculateDosage: {}", ex);
            }
        }

        return result;
    }

    public void setFromUnit(MeasurementUnit fromUnit) {
        this.fromUnit = fromUnit;
    }

    public void setToUnit(MeasurementUnit toUnit) {
        this.toUnit = toUnit;
    }

    public void setFromAmount(BigDecimal fromAmount) {
        this.fromAmount = fromAmount;
    }

    public void setToAmount(BigDecimal toAmount) {
        this.toAmount = toAmount;
    }

    public MeasurementUnit getFromUnit() {
        return fromUnit;
    }

    public MeasurementUnit getToUnit() {
        return toUnit;
    }

    public BigDecimal getFromAmount() {
        return fromAmount;
    }

    public BigDecimal getToAmount() {
        return toAmount;
    }
}
