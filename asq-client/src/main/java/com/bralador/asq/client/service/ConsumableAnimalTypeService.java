/*
 * Declares creating, listing and deleting all consumable-to-animal-type links. Only create
 * declares ServiceException.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.ConsumableAnimalType;

import java.util.List;

public interface ConsumableAnimalTypeService {

    void create(ConsumableAnimalType consumableAnimalType) throws ServiceException;

    List<ConsumableAnimalType> getConsumablesAnimalTypes();

    void deleteConsumablesAnimalTypes();

}
