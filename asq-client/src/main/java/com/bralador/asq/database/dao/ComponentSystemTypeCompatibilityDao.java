/*
 * Declares access to ComponentSystemTypeCompatibility records, adding deleteAllRecord, which takes
 * no filter, to the GenericDao operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ComponentSystemTypeCompatibility;

public interface ComponentSystemTypeCompatibilityDao extends GenericDao<ComponentSystemTypeCompatibility> {
    public void deleteAllRecord();
}
