/*
 * Declares access to DetergentComponentCompatibility records, adding deleteAllRecord, which takes
 * no filter, to the GenericDao operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DetergentComponentCompatibility;

public interface DetergentComponentCompatibilityDao extends GenericDao<DetergentComponentCompatibility> {

    public void deleteAllRecord();
}
