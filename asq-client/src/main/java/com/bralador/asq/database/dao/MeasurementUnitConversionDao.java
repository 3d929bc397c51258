/*
 * Data access for MeasurementUnitConversion records, adding a findById overload that takes a
 * second Long.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MeasurementUnitConversion;

public interface MeasurementUnitConversionDao extends GenericDao<MeasurementUnitConversion> {

    MeasurementUnitConversion findById(Long id, Long fk);
}
