/*
 * Declares creating, listing and deleting all component-to-animal-type links. Only create declares
 * ServiceException.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ComponentAnimalType;

import java.util.List;

public interface ComponentAnimalTypeService {

    void create(ComponentAnimalType componentAnimalType) throws ServiceException;

    List<ComponentAnimalType> getComponentsAnimalTypes();

    void deleteComponentsAnimalTypes();

}
