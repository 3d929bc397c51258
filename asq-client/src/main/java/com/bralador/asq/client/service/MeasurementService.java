package com.bralador.asq.client.service;

import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.math.BigDecimal;
import java.util.List;

/**
 * getMeasurementUnit is overloaded. A single id returns that unit, while a category id plus
 * isStandard picks a unit within that category; the flag is passed as a Long, not a boolean.
 * getMeasurementConversion returns the factor from unitFrom to unitTo, so swapping the arguments
 * gives the opposite direction.
 */
public interface MeasurementService {

    /**
     * Returns the available Measurement Systems
     *
     * @return the list of Measurement Systems.
     */
    List<MeasurementSystem> getAvailableMeasurementSystems();

    /**
     * Returns the available Standard Measurement Units for a given Measurement System
     *
     * @param measurementSystemId the Measurement System ID
     * @return the list of Measurement Units.
     */
    List<MeasurementUnit> getAvailableStandardMeasurementUnits(Long measurementSystemId);

    /**
     * Returns the available Category specific Measurement Units for a given Measurement System
     *
     * @param categoryUid the Measurement Category ID
     * @return the list of Measurement Units.
     */
    List<MeasurementUnit> getAvailableCategoryMeasurementUnits(Long categoryUid);


    /**
     * Returns the Measurement Unit given the ID.
     *
     * @param measurementUnitId the measurement unit id
     * @return the specific measurement unit
     */
    MeasurementUnit getMeasurementUnit(Long measurementUnitId);

    /**
     * Returns the Measurement Unit given both the category and Standard.
     *
     * @param unitCategoryId the unit category id
     * @param isStandard     the is standard
     * @return the measurement unit
     */
    MeasurementUnit getMeasurementUnit(Long unitCategoryId, Long isStandard);

    /**
     * Returns the conversion factor from a Measurement Unit to another.
     *
     * @param unitFrom unit to convert from.
     * @param unitTo   unit to convert to.
     * @return the conversion factor converted to BigDecimal.
     */
    BigDecimal getMeasurementConversion(Long unitFrom, Long unitTo);
}
