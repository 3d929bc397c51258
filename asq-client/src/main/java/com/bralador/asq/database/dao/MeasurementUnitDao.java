/*
 * Data access for MeasurementUnit records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MeasurementUnit;

public interface MeasurementUnitDao extends GenericDao<MeasurementUnit> {

}
