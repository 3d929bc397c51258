/*
 * Converts numeric quantities between measurement units and chooses the unit a value should use
 * from the current user's preferences. Unit records and conversion factors come from
 * MeasurementService, fetched from ApplicationContext once per helper instance, while the
 * preferred volume, weight, length and density units and the measurement system are read from the
 * UserSession singleton on each call. Most public conversions follow one path: pick a source and a
 * target unit, ask the service for the factor between them through getConversionValue, and
 * multiply in the private convertValue, which gives null when no factor comes back or the
 * multiplication fails. findMatchingMeasureUnitInPreferences maps a unit to the preferred unit of
 * the same type or category, and the preference-based conversions build on it.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.MeasurementService;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitType;
import com.bralador.asq.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that makes conversions between different measurement units.
 * 
 */
public final class ConversionHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConversionHelper.class);

    /**
     * Resolved once when the helper is constructed, so the application context has to be able to
     * supply the service at that point.
     */
    private final MeasurementService measurementService = ApplicationContext.getBean(MeasurementService.class);
    /**
     * These instance ids are looked up by name once per helper and reused by the getters and
     * conversions below.
     */
    private final Long litersMeasurementUnitId = Utils.getInstanceId("Measurement Unit Liters");
    private final Long milliLitersMeasurementUnitId = Utils.getInstanceId("Measurement Unit Milliliters");
    private final Long kgPerLitersMeasurementUnitId = Utils.getInstanceId("Measurement Unit Kgs Per Liters");
    private final Long metersMeasurementUnitId = Utils.getInstanceId("Measurement Unit Meters");

    /**
     * Method returns measurement unit with given ID
     * 
     * @param measurementUnitId
     * @return
     */
    public MeasurementUnit getMeasurementUnit(final Long measurementUnitId) {
        return measurementService.getMeasurementUnit(measurementUnitId);
    }

    public MeasurementUnit getLiters() {
        return measurementService.getMeasurementUnit(litersMeasurementUnitId);
    }

    public MeasurementUnit getMeters() {
        return measurementService.getMeasurementUnit(metersMeasurementUnitId);
    }

    public MeasurementUnit getKilograms() {
        // The metric system id is looked up on every call, and the weight unit is then fetched for
        // that system.
        final Long metricInstanceId = Utils.getInstanceId("Measurement System Metric units");
        return measurementService.getMeasurementUnit(MeasurementUnit.WEIGHT_UNIT, metricInstanceId);
    }

    public MeasurementUnit getMilliLitersAnalog() {
        // Picks the unit for the milliliters id within the user's current measurement system, so
        // the session must already hold a measurement system.
        return measurementService.getMeasurementUnit(milliLitersMeasurementUnitId,
                UserSession.getInstance().getMeasurementSystem().getMeasurementSystemId());
    }

    /**
     * Returns value of conversion between two measurement units.
     * 
     * @param fromUnits
     *            - measurement units from which values need to be converted.
     * @param toUnits
     *            - measurement units to which values will be converted.
     * @return value of conversion.
     */
    public BigDecimal getConversionValue(final MeasurementUnit fromUnits, final MeasurementUnit toUnits) {
        // The factor runs from fromUnits to toUnits; either unit being null throws a
        // NullPointerException here, and a null factor is passed on and makes callers return null.
        return measurementService.getMeasurementConversion(fromUnits.getMeasurementUnitId(), toUnits.getMeasurementUnitId());
    }

    /**
     * Multiplies given value to conversion value and returns the result.
     * 
     * @param value
     *            - value to be converted.
     * @param conversionValue
     *            - conversion value.
     * @return result of conversion.
     */
    private BigDecimal convertValue(final BigDecimal value, final BigDecimal conversionValue) {
        // Null is returned both when there is no factor and when the multiplication throws.
        BigDecimal result = null;
        if (conversionValue != null) {
            try {
                // BigDecimal multiplication is exact and the scales add up: a value of 2.5 and a
                // factor of 0.264 give 0.6600, with scale 1 + 3 = 4 and no rounding.
                result = value.multiply(conversionValue);
            } catch (final Exception ex) {
                LOGGER.error("Cannot convert value = {}, conversion = {} ", value, conversionValue);
                LOGGER.error("Unit conversion exception message: " + ex.getMessage());
                LOGGER.debug(ex.getMessage(), ex);
            }

        }
        return result;
    }

    /**
     * Convert quantity to preferred units.
     * 
     * @param value
     *            - value to be converted.
     * @param fromUnits
     *            - measurement units from which value need to be converted.
     * @return result of conversion.
     */
    public BigDecimal convertValue(final BigDecimal value, final MeasurementUnit fromUnits) {
        // When no preference matches, the finder returns fromUnits itself, so the factor requested
        // is from a unit to itself.
        final MeasurementUnit toUnits = findMatchingMeasureUnitInPreferences(fromUnits);
        final BigDecimal conversionValue = getConversionValue(fromUnits, toUnits);

        return convertValue(value, conversionValue);
    }

    /**
     * Method converts given value from one unit to another.
     * 
     * @param value
     * @param fromUnits
     * @param toUnits
     * @return
     */
    public BigDecimal convertValue(final BigDecimal value, final MeasurementUnit fromUnits, final MeasurementUnit toUnits) {
        final BigDecimal conversionValue = getConversionValue(fromUnits, toUnits);

        return convertValue(value, conversionValue);
    }

    /**
     * Convert quantity to preferred units, resulted value will be converted from metric.
     * 
     * @param metricValue
     *            - value in the metric system.
     * @return converted value.
     */
    public BigDecimal convertVolume(final BigDecimal metricValue) {
        // The input is taken to be in liters and is converted into the user's preferred volume
        // unit.
        final MeasurementUnit liters = measurementService.getMeasurementUnit(litersMeasurementUnitId);
        final MeasurementUnit userUnits = UserSession.getInstance().getVolumeUnit();
        BigDecimal conversionValue = getConversionValue(liters, userUnits);
        return convertValue(metricValue, conversionValue);
    }

    /**
     * Method converts given value from the given unit to the user's volume unit.
     * 
     * @param consumableQuantityInPackage
     * @param measurementUnit
     * @return
     */
    public BigDecimal convertVolume(final BigDecimal consumableQuantityInPackage, final MeasurementUnit measurementUnit) {
        // Unlike the one-argument form, the source unit comes from the caller instead of being
        // fixed to liters.
        final MeasurementUnit userUnits = UserSession.getInstance().getVolumeUnit();
        final BigDecimal conversionValue = getConversionValue(measurementUnit, userUnits);
        return convertValue(consumableQuantityInPackage, conversionValue);
    }

    /**
     * Method converts given value from the given unit to the user's weight unit.
     * 
     * @param consumableQuantityInPackage
     * @param measurementUnit
     * @return
     */
    public BigDecimal convertWeight(final BigDecimal consumableQuantityInPackage, final MeasurementUnit measurementUnit) {
        final MeasurementUnit userUnits = UserSession.getInstance().getWeightUnit();
        final BigDecimal conversionValue = getConversionValue(measurementUnit, userUnits);
        return convertValue(consumableQuantityInPackage, conversionValue);
    }

    public BigDecimal convertMiniVolume(final BigDecimal metricValue) {
        final MeasurementUnit milliliters = measurementService.getMeasurementUnit(milliLitersMeasurementUnitId);
        // Source and target share the milliliters id; the target is the unit with that id in the
        // user's measurement system, which is how a small-volume value moves between systems.
        final MeasurementUnit userUnits = measurementService.getMeasurementUnit(milliLitersMeasurementUnitId, UserSession.getInstance()
                .getMeasurementSystem().getMeasurementSystemId());
        final BigDecimal conversionValue = getConversionValue(milliliters, userUnits);
        return convertValue(metricValue, conversionValue);
    }

    public BigDecimal convertDensity(final BigDecimal metricValue) {
        // The input is taken to be in kilograms per liter and is converted to the user's preferred
        // density unit.
        final MeasurementUnit kgPerLiters = measurementService.getMeasurementUnit(kgPerLitersMeasurementUnitId);
        final MeasurementUnit userUnits = UserSession.getInstance().getDensityUnit();
        final BigDecimal conversionValue = getConversionValue(kgPerLiters, userUnits);
        return convertValue(metricValue, conversionValue);
    }

    /**
     * Method to convert values to imperial units, if needed. The decision is made dynamically based on the user, if his measurement unit system matches the
     * units that he select it means it's metric system, and not need to convert.
     * 
     * @param value
     * @param toUnits
     * @return
     */
    public BigDecimal convertToNative(final BigDecimal value, final MeasurementUnit toUnits) {
        // This runs the other way from convertValue(value, fromUnits): the factor goes from the
        // preferred unit to toUnits, so a value entered in the user's unit comes back in toUnits.
        final MeasurementUnit userUnits = findMatchingMeasureUnitInPreferences(toUnits);
        final BigDecimal conversionValue = getConversionValue(userUnits, toUnits);

        return convertValue(value, conversionValue);
    }

    /**
     * Retrieves a matching measurement unit from user preferences based on a measurement unit type.
     * 
     * @param measurementUnit
     *            - measurement unit to match from user preferences.
     * @param preferMiniUnits
     *            - for volumes, look for the standard unit of the same type in the user's measurement system.
     * @return - matched measurement unit from user preferences or the measurement unit incoming if no match is found.
     */
    public MeasurementUnit findMatchingMeasureUnitInPreferences(final MeasurementUnit measurementUnit, final boolean preferMiniUnits) {
        // All four preferred units are read on each call and must be non-null with a unit type,
        // because every branch below calls getMeasurementUnitType on them.
        final MeasurementUnit prefDensityUnit = UserSession.getInstance().getDensityUnit();
        final MeasurementUnit prefLengthUnit = UserSession.getInstance().getLengthUnit();
        MeasurementUnit prefVolumeUnit = UserSession.getInstance().getVolumeUnit();
        final MeasurementUnit prefWeightUnit = UserSession.getInstance().getWeightUnit();

        final MeasurementUnitType muType = measurementUnit.getMeasurementUnitType();
        // A unit with no type or type id cannot be matched and is returned unchanged.
        if (muType == null || muType.getMeasurementUnitTypeId() == null) {
            return measurementUnit;
        } else if (muType.getMeasurementUnitTypeId().equals(prefDensityUnit.getMeasurementUnitType().getMeasurementUnitTypeId())
                || verifyMeasurementUnitCategory(measurementUnit, prefDensityUnit)) {
            return prefDensityUnit;
        } else if (muType.getMeasurementUnitTypeId().equals(prefLengthUnit.getMeasurementUnitType().getMeasurementUnitTypeId())
                || verifyMeasurementUnitCategory(measurementUnit, prefLengthUnit)) {
            return prefLengthUnit;
        } else if (muType.getMeasurementUnitTypeId().equals(prefVolumeUnit.getMeasurementUnitType().getMeasurementUnitTypeId())
                || verifyMeasurementUnitCategory(measurementUnit, prefVolumeUnit)) {
            // Only the volume branch uses this flag; the one-argument overload always passes
            // false.
            if (preferMiniUnits) {
                List<MeasurementSystem> availableMeasurementSystems = measurementService.getAvailableMeasurementSystems();
                List<MeasurementUnit> availableMeasurementUnits = measurementService
                        .getAvailableStandardMeasurementUnits(measurementUnit.getMeasurementUnitTypeId());

                // The search runs only when the service reports as many standard units as
                // measurement systems, for example two of each; otherwise the preferred volume
                // unit is kept.
                if (!CollectionUtils.isEmpty(availableMeasurementUnits) && !CollectionUtils.isEmpty(availableMeasurementSystems)
                        && availableMeasurementUnits.size() == availableMeasurementSystems.size()) {
                    for (MeasurementUnit miniMeasurementUnit : availableMeasurementUnits) {
                        // The first standard unit in the same measurement system as the preferred
                        // volume unit replaces it; if none matches, the preferred unit stays.
                        if (miniMeasurementUnit.getMeasurementSystem().equals(prefVolumeUnit.getMeasurementSystem())) {
                            prefVolumeUnit = miniMeasurementUnit;
                            break;
                        }
                    }
                }
            }
            return prefVolumeUnit;
        } else if (muType.getMeasurementUnitTypeId().equals(prefWeightUnit.getMeasurementUnitType().getMeasurementUnitTypeId())
                || verifyMeasurementUnitCategory(measurementUnit, prefWeightUnit)) {
            return prefWeightUnit;
        } else {
            // A typed unit that matches no preference is returned as given, so conversions through
            // it end up with a factor from the unit to itself.
            return measurementUnit;
        }
    }

    /**
     * Method returns preference measurement unit instead of given, based on user choice.
     * 
     * @param measurementUnit
     * @return
     */
    public MeasurementUnit findMatchingMeasureUnitInPreferences(final MeasurementUnit measurementUnit) {
        return findMatchingMeasureUnitInPreferences(measurementUnit, false);
    }

    /**
     * Verifies that a measurement unit matches the expected measurement unit type.
     * 
     * @param expectedUnitTypeId
     *            - expected unit type id.
     * @param measurementUnit
     *            - measurement unit to be verified.
     * @return - true if measurement unit is of type expectedUnitTypeId, false otherwise.
     */
    public boolean verifyMeasurementUnitType(final Long expectedUnitTypeId, final MeasurementUnit measurementUnit) {
        // The type id on the unit is checked first, then the id on its type object; a null unit or
        // one with neither gives false.
        if (measurementUnit != null && measurementUnit.getMeasurementUnitTypeId() != null) {
            // expectedUnitTypeId must not be null, because equals is called on it.
            return expectedUnitTypeId.equals(measurementUnit.getMeasurementUnitTypeId());
        } else if (measurementUnit != null && measurementUnit.getMeasurementUnitType() != null) {
            return expectedUnitTypeId.equals(measurementUnit.getMeasurementUnitType().getMeasurementUnitTypeId());
        } else {
            return false;
        }
    }

    /**
     * Verifies that a measurement unit matches the user preferences LENGTH unit
     * 
     * @param measurementUnit
     *            - measurement unit to be verified.
     * @return TRUE if measurement unit has matching LENGTH unit type with user (or matching metric category)
     */
    public boolean isLength(MeasurementUnit measurementUnit) {
        // The preferred length unit is read before the null check, and it must have a unit type
        // when the given unit has a category.
        MeasurementUnit prefLengthUnit = UserSession.getInstance().getLengthUnit();
        // Matches either by the LENGTH_UNIT type id or by sharing a category with the preferred
        // length unit.
        return measurementUnit != null
                && (verifyMeasurementUnitType(MeasurementUnit.LENGTH_UNIT, measurementUnit)
                        || verifyMeasurementUnitCategory(measurementUnit, prefLengthUnit));
    }

    /**
     * This method verifies that the metric category of a measurement unit matches the user's preferences
     * 
     * @param measurementUnit
     *            - measurement unit to be verified.
     * @param prefLengthUnit
     *            user's units
     * @return TRUE if measurement unit is of matching metric category, FALSE otherwise
     */
    private boolean verifyMeasurementUnitCategory(MeasurementUnit measurementUnit, MeasurementUnit prefLengthUnit) {
        // Despite the parameter name, findMatchingMeasureUnitInPreferences also passes the
        // preferred density, volume and weight units through here.
        MeasurementUnitType measurementUnitType = measurementUnit.getMeasurementUnitType();
        if (measurementUnitType == null) {
            return false;
        }
        final Long measurementUnitCategory = measurementUnitType.getMeasurementUnitCategory();
        // A unit with no category never matches, even when the preferred unit has no category
        // either.
        if (measurementUnitCategory != null) {
            MeasurementUnitType preferredMeasurementUnitType = prefLengthUnit.getMeasurementUnitType();
            return measurementUnitCategory.equals(preferredMeasurementUnitType.getMeasurementUnitCategory());
        }
        return false;
    }
}
