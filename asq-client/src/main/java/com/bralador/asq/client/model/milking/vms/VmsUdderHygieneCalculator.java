/*
 * Works out the udder hygiene detergent consumption of a milking quotation by summing over its VMS
 * instances. doCalculate takes the detergent and the consumption per cow from its
 * UdderHygieneCalculationContext. It accumulates one daily figure in the user's units and another
 * multiplied by the unit conversion factor, then converts the latter into the user's preferred
 * volume unit. From that it derives weekly, yearly and concentrate figures and teat dip use.
 * getNumberOfDailyMilkings repeats the same per-instance product without the consumption factor.
 */
package com.bralador.asq.client.model.milking.vms;

import com.bralador.asq.client.model.ConsumableCalculator;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.UdderHygieneCalculationContext;
import com.bralador.asq.client.model.milking.UdderHygieneCalculator;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.math.BigDecimal;
import java.math.MathContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VmsUdderHygieneCalculator extends UdderHygieneCalculator {
    private static final long serialVersionUID = 217372239458451457L;

    public VmsUdderHygieneCalculator(final MilkingQuotation quotation) {
        // Each calculator gets a context built from the same quotation it was given.
        super(quotation, new UdderHygieneCalculationContext(quotation));
    }

    @Override
    protected void doCalculate() {
        final UdderHygieneCalculationContext hygieneContext = getContext();
        final QuotationDetergent quoteDetergent = hygieneContext.getDetergent();
        resetResults(quoteDetergent);

        final BigDecimal consumptionPerCow = hygieneContext.getConsumptionPerCow();
        // Without a consumption per cow, every figure stays as resetResults left it, and only the
        // debug lines run.
        if (consumptionPerCow != null) {

            MeasurementUnit volumeMeasurementUnit = fillConversionFromMiniToStandardUnits(quoteDetergent, hygieneContext);

            // find units in user preferences that match standard volume
            final ConversionHelper conversionHelper = new ConversionHelper();
            MeasurementUnit userAnalogueVolumeMeasurementUnit = conversionHelper.findMatchingMeasureUnitInPreferences(volumeMeasurementUnit);

            for (final VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {

                final BigDecimal averageMilkingCount = vmsInstance.getMilkingSessionsCountPerCow();
                final Integer milkingCowsCount = vmsInstance.getMilkingCowsCount();
                // An instance missing either count adds nothing. Example: 60 cows at 2.5 milkings
                // each, with a consumption per cow of 0.01, add 1.5 to the user-unit total and 1.5
                // times conversion to consumptionPerDay.
                if (averageMilkingCount != null && milkingCowsCount != null) {
                    // Both totals are added onto their current values rather than assigned, and
                    // every step rounds to 16 significant digits with MathContext.DECIMAL64.
                    consumptionPerDayInUserUnits = consumptionPerDayInUserUnits.add(
                            BigDecimal.valueOf(milkingCowsCount)
                                    .multiply(averageMilkingCount, MathContext.DECIMAL64)
                                    .multiply(consumptionPerCow, MathContext.DECIMAL64),
                            MathContext.DECIMAL64
                    );

                    consumptionPerDay = consumptionPerDay.add(
                            BigDecimal.valueOf(milkingCowsCount)
                                    .multiply(averageMilkingCount, MathContext.DECIMAL64)
                                    .multiply(consumptionPerCow, MathContext.DECIMAL64)
                                    .multiply(conversion, MathContext.DECIMAL64),
                            MathContext.DECIMAL64
                    );
                }
            }
            // convert daily consumption to the matching unit from user preferences
            consumptionPerDay = conversionHelper.convertValue(consumptionPerDay,
                    volumeMeasurementUnit,
                    userAnalogueVolumeMeasurementUnit);

            // Week and year are plain multiples of 7 and 365 of the converted daily figure, so a
            // daily 1.5 gives 10.5 and 547.5.
            consumptionPerWeek = consumptionPerDay.multiply(BigDecimal.valueOf(7), MathContext.DECIMAL64);
            consumptionPerYear = consumptionPerDay.multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64);

            // calculate % standard concentration
            if (quoteDetergent.getDetergent() != null) {
                concentrateConsumptionPerDay = ConsumableCalculator.getConcentrateConsumption(
                        quoteDetergent,
                        consumptionPerDay);
            }

            // These use concentrateConsumptionPerDay as it stands, whether or not the branch above
            // just set it.
            concentrateConsumptionPerWeek = concentrateConsumptionPerDay.multiply(BigDecimal.valueOf(7), MathContext.DECIMAL64);
            concentrateConsumptionPerYear = concentrateConsumptionPerDay.multiply(BigDecimal.valueOf(365), MathContext.DECIMAL64);

            // calculate consumption of liquid from teat dip units
            calculateTeatdipConsumption(quoteDetergent);
        }

        log.debug("consumptionPerDay = {}", consumptionPerDay);
        log.debug("consumptionPerWeek = {}", consumptionPerWeek);
        log.debug("consumptionPerYear = {}", consumptionPerYear);
        log.debug("concentrateConsumptionPerDay = {}", concentrateConsumptionPerDay);
        log.debug("concentrateConsumptionPerWeek = {}", concentrateConsumptionPerWeek);
        log.debug("concentrateConsumptionPerYear = {}", concentrateConsumptionPerYear);
    }

    /**
     * Counts milking sessions per day over all VMS instances, skipping any with a null count: 50
     * cows at 3 plus 40 cows at 2.5 gives 250, and no instances gives zero.
     */
    public BigDecimal getNumberOfDailyMilkings() {
        BigDecimal result = BigDecimal.ZERO;
        for (final VmsInstanceModel vmsInstance : quotation.getVmsInstances()) {

            final BigDecimal averageMilkingCount = vmsInstance.getMilkingSessionsCountPerCow();
            final Integer milkingCowsCount = vmsInstance.getMilkingCowsCount();
            if (averageMilkingCount != null && milkingCowsCount != null) {
                result = result.add(
                        BigDecimal.valueOf(milkingCowsCount)
                                .multiply(averageMilkingCount, MathContext.DECIMAL64),
                        MathContext.DECIMAL64
                );
            }
        }

        return result;
    }
}
