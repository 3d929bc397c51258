/*
 * Declares access to ConsumableAnimalType records: a delete of all records, plus lookups by one
 * consumable id or by a list of consumable ids, in the same shape as ComponentAnimalTypeDao.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ConsumableAnimalType;

import java.util.List;

public interface ConsumableAnimalTypeDao extends GenericDao<ConsumableAnimalType>{
    public void deleteAllRecords();
    public List<ConsumableAnimalType> findByConsumableId(Long consumableId);
    public List<ConsumableAnimalType> findByConsumableIds(List<Long> consumableIds);
}
