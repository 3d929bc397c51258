/*
 * Data access for PhysicalState records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.PhysicalState;

public interface PhysicalStateDao extends GenericDao<PhysicalState> {

}
