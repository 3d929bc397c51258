package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.StyleAnimalType;

import java.util.List;

public interface StyleAnimalTypeDao extends GenericDao<StyleAnimalType> {

    /**
     * Takes no style id, so it is not limited to one style.
     */
    void deleteAllRecords();

    /**
     * Find all {@link StyleAnimalType} linked to the given style.
     *
     * @param styleId the style id.
     * @return the linked {@link StyleAnimalType}.
     */
    List<StyleAnimalType> findByStyleId(Long styleId);

}
