/*
 * Data access for MeasurementUnitType records, adding nothing to the inherited GenericDao
 * contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MeasurementUnitType;

public interface MeasurementUnitTypeDao extends GenericDao<MeasurementUnitType> {

}
