/*
 * Data access for MeasurementSystem records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MeasurementSystem;

public interface MeasurementSystemDao extends GenericDao<MeasurementSystem> {

}
