/*
 * Queries over measurement systems, units and conversions, independent of GenericDao; no method
 * takes an entity to write. Ids link the calls: a MeasurementSystem id selects units, and two
 * MeasurementUnit ids select the conversion between them.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitConversion;

import java.util.List;

public interface MeasurementDao {

    public List<MeasurementSystem> getAvailableMeasurementSystems();

    public MeasurementSystem getMeasurementSystem(Long id);

    public MeasurementUnit getStandardLengthUnit();

    public MeasurementUnit getStandardWeightUnit();

    public MeasurementUnit getStandardVolumeUnit();

    public MeasurementUnit getStandardDensityUnit();

    /**
     * The one-argument overload takes only a measurement system id, while the two-argument
     * overload below puts a unit type id first.
     */
    public MeasurementUnit getMeasurementUnit(Long measurementSystemId);

    public MeasurementUnit getMeasurementUnit(Long unitTypeId, Long measurementSystemId);

    public MeasurementUnit findMeasurementUnitById(Long measurementUnitId);

    /**
     * Standard and category unit lists come from separate calls, each scoped to the same
     * measurement system id.
     */
    public List<MeasurementUnit> getAvailableStandardMeasurementUnits(Long measurementSystemId);

    public List<MeasurementUnit> getAvailableCategoryMeasurementUnits(Long measurementSystemId);

    /**
     * Argument order gives the direction: fromUnitId first, then toUnitId.
     */
    public MeasurementUnitConversion getMeasurementConversion(Long fromUnitId, Long toUnitId);
	
}
