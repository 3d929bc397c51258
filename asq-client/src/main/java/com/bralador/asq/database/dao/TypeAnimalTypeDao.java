package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.TypeAnimalType;

import java.util.List;

public interface TypeAnimalTypeDao extends GenericDao<TypeAnimalType> {

    /**
     * Takes no type id, so it is not limited to one type.
     */
    void deleteAllRecords();

    /**
     * Find all {@link TypeAnimalType} linked to the given type.
     *
     * @param typeId the type id.
     * @return the linked {@link TypeAnimalType}.
     */
    List<TypeAnimalType> findByTypeId(Long typeId);

}
