/*
 * Declares access to ConsumableConsumableCompatibility records, adding deleteAllRecord, which
 * takes no filter, to the GenericDao operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ConsumableConsumableCompatibility;

public interface ConsumableConsumableCompatibilityDao extends GenericDao<ConsumableConsumableCompatibility>{

    public void deleteAllRecord();
}
