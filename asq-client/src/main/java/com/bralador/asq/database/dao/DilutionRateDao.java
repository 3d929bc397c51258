/*
 * Data access for DilutionRate records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DilutionRate;

public interface DilutionRateDao extends GenericDao<DilutionRate> {

}
