package com.bralador.asq.client.model;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.ConversionHelper;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.math.BigDecimal;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CleaningCalculator extends ConsumableCalculator {

    private static final long serialVersionUID = -6915653393933309074L;

    public CleaningCalculator(QuotationModel quotation, CleaningCalculationContext context) {
        super(quotation, context);
    }

    public CleaningCalculator(QuotationModel quotation) {
        this(quotation, new CleaningCalculationContext(quotation));
    }

    public CleaningCalculationContext getContext() {
        return (CleaningCalculationContext) context;
    }

    /**
     * Returns null only for a null volume. If no detergent unit with an id is given and the
     * quotation is "System Milking", the unit of the "Param Cleaning Water volume" parameter is
     * used instead. If that still yields no unit with an id, the volume comes back unconverted.
     */
    public BigDecimal convertCleaningVolumeToUserUnits(BigDecimal volume, MeasurementUnit detergentVolumeMeasurementUnit) {
        BigDecimal result = null;

        if (volume != null) {
            MeasurementUnit cleaningWaterVolumeUnit;

            if ((detergentVolumeMeasurementUnit == null || detergentVolumeMeasurementUnit.getMeasurementUnitId() == null)
                    && "System Milking".equals(this.quotation.getSystemInstanceName())) {
                // Special case for System Milking
                ParameterModel cleaningWaterVolumeParam = quotation.getParameterModel("Param Cleaning Water volume");
                cleaningWaterVolumeUnit = cleaningWaterVolumeParam.getParameterMeasurementUnit();
            } else {
                // Default behaviour: use the given detergent volume unit
                cleaningWaterVolumeUnit = detergentVolumeMeasurementUnit;
            }

            if (cleaningWaterVolumeUnit != null && cleaningWaterVolumeUnit.getMeasurementUnitId() != null) {
                ConversionHelper conversionHelper = new ConversionHelper();
                result = conversionHelper.convertValue(volume, cleaningWaterVolumeUnit,
                        UserSession.getInstance().getVolumeUnit());
            } else {
                log.warn("Failed to determine cleaning water volume measurement unit for measurement unit: {}.", detergentVolumeMeasurementUnit);
                // Falls back to the raw value, not null, so callers always get a number for a
                // non-null volume. It then stays in whatever unit it arrived in.
                result = volume;
            }
        }

        return result;
    }

    /**
     * Turns a ready-to-use volume in the user's volume unit into concentrate.
     * getConcentrateConsumption works in litres, so the input is converted to litres first. Its
     * result is read as kilograms for weight-type detergents and as litres otherwise, then
     * converted to the matching user unit.
     */
    protected BigDecimal consumptionToConcentrateConsumption(BigDecimal readyToUseConsumption, QuotationDetergent quoteDetergent) {
        ConversionHelper conversionHelper = new ConversionHelper();

        // Convert the value to litres so the standard method can be used to do the dilution computation
        BigDecimal consumptionInLitres = conversionHelper.convertValue(readyToUseConsumption,
                UserSession.getInstance().getVolumeUnit(), conversionHelper.getLiters());
        BigDecimal concentrateConsumption = getConcentrateConsumption(quoteDetergent, consumptionInLitres);

        // Finally convert to the proper unit for detergent concentrate
        BigDecimal result;

        if (MeasurementUnit.WEIGHT_UNIT.equals(quoteDetergent.getDetergent().getMeasurementUnit().getMeasurementUnitTypeId())) {
            // if the measurement unit type is weight - kilograms is the standard unit to use
            result = conversionHelper.convertValue(concentrateConsumption, conversionHelper.getKilograms(),
                    UserSession.getInstance().getWeightUnit());
        } else {
            // any other measurement unit type is treated as volume - liters is the standard unit to use
            result = conversionHelper.convertValue(concentrateConsumption, conversionHelper.getLiters(),
                    UserSession.getInstance().getVolumeUnit());
        }

        return result;
    }
}
