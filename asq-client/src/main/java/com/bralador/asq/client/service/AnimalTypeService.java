package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AnimalType;

import java.util.List;

/**
 * The interface for {@link AnimalType} service
 */
public interface AnimalTypeService {

    /**
     * Creates a new animalType
     *
     * @param animalType - animalType to be created
     * @throws ServiceException in case of any error
     */
    void create(AnimalType animalType) throws ServiceException;

    /**
     * Updates the given animalType
     *
     * @param animalType - the animalType to be updated
     * @return is update successful
     * @throws ServiceException in case of any error
     */
    boolean update(AnimalType animalType) throws ServiceException;

    /**
     * Gets the animalType details of the given ordnum
     *
     * @param ordnum - ordnum of the animal type
     * @return an animalType
     * @throws ServiceException - in case of any error
     */
    AnimalType getAnimalType(Long ordnum) throws ServiceException;

    /**
     * Gets the animalType list
     *
     * @return animal type list
     * @throws ServiceException - in case of any error
     */
    List<AnimalType> getAnimalTypes() throws ServiceException;

    /**
     * Gets the default animalType
     *
     * @return a default animalType
     */
    AnimalType getDefaultAnimalType();

}
