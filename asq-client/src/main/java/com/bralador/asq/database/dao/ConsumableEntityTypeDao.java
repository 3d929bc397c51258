/*
 * Declares access to ConsumableEntityType records with an extra lookup by name that returns a
 * single record.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ConsumableEntityType;

public interface ConsumableEntityTypeDao extends GenericDao<ConsumableEntityType> {
    ConsumableEntityType findByName(String name);
}
