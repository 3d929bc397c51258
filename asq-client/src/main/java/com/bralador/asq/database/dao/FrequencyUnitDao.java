/*
 * Data access for FrequencyUnit records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.FrequencyUnit;

public interface FrequencyUnitDao extends GenericDao<FrequencyUnit> {

}
