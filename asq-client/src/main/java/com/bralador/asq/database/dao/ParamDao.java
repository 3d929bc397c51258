/*
 * Data access for Param records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Param;

public interface ParamDao extends GenericDao<Param> {

}
