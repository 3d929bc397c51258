/*
 * Binds the generic DAO contract to VmsSupportContractType with no added methods.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.VmsSupportContractType;

public interface VmsSupportContractTypeDao extends GenericDao<VmsSupportContractType> {

}
