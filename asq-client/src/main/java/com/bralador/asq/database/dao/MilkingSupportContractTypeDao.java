/*
 * Data access for MilkingSupportContractType records, adding nothing to the inherited GenericDao
 * contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MilkingSupportContractType;

public interface MilkingSupportContractTypeDao extends GenericDao<MilkingSupportContractType> {

}
