/*
 * Data access for EntityType records, adding lookup by a single type string or by a list of type
 * strings.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.EntityType;

import java.util.List;

public interface EntityTypeDao extends GenericDao<EntityType> {

    public EntityType findByType(String type);

    public List<EntityType> findByTypes(List<String> types);
}
