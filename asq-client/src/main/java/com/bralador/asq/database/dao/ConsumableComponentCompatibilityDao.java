/*
 * Declares access to ConsumableComponentCompatibility records, adding deleteAllRecord, which takes
 * no filter, to the GenericDao operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ConsumableComponentCompatibility;

public interface ConsumableComponentCompatibilityDao extends GenericDao<ConsumableComponentCompatibility>{

    public void deleteAllRecord();
}
