/*
 * Declares access to ComponentComponentCompatibility records, adding deleteAllRecord, a delete
 * with no filter argument, to the GenericDao operations.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ComponentComponentCompatibility;

public interface ComponentComponentCompatibilityDao extends GenericDao<ComponentComponentCompatibility>{

    public void deleteAllRecord();

}
