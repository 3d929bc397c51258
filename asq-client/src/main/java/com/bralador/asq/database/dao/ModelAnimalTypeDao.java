/*
 * Data access for ModelAnimalType records, with deletion of all records and listing by a model id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.ModelAnimalType;

import java.util.List;

public interface ModelAnimalTypeDao extends GenericDao<ModelAnimalType> {

    void deleteAllRecords();

    List<ModelAnimalType> findByModelId(Long tecModelId);
}
