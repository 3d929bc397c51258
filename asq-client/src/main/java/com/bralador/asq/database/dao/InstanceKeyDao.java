/*
 * Data access for InstanceKey records, adding nothing to the inherited GenericDao contract.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.InstanceKey;

public interface InstanceKeyDao extends GenericDao<InstanceKey> {

}
