package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ModelAnimalType;

import java.util.List;

/**
 * This class gets and creates ModelAnimalsTypes
 */
public interface ModelAnimalTypeService {

    /**
     * creates a ModelAnimalType
     * @param modelAnimalType
     * @throws ServiceException
     */
    void create(ModelAnimalType modelAnimalType) throws ServiceException;

    /**
     * gets a List of ModelAnimalsType's
     * @return
     */
    List<ModelAnimalType> getModelsAnimalTypes();
    
    /**
     * Removes all Model Animal Types from Database
     */
     void deleteModelsAnimalTypes();

}
