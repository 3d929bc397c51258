/*
 * Declares access to ComponentAnimalType records: a delete of all records, plus lookups by one
 * component id or by a list of component ids for batch loading.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ComponentAnimalType;

import java.util.List;

public interface ComponentAnimalTypeDao extends GenericDao<ComponentAnimalType>{
    public void deleteAllRecords();
    public List<ComponentAnimalType> findByComponentId(Long componentId);
    public List<ComponentAnimalType> findByComponentIds(List<Long> componentIds);
}
