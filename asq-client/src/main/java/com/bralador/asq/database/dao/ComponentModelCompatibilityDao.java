/*
 * Declares access to ComponentModelCompatibility records, adding deleteAllRecord to the GenericDao
 * operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ComponentModelCompatibility;

public interface ComponentModelCompatibilityDao extends GenericDao<ComponentModelCompatibility> {
    public void deleteAllRecord();
}
