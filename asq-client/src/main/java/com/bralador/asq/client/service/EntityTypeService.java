package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.EntityType;

import java.util.List;

/**
 * getEntityType declares no checked exception, unlike the name-based lookups.
 * getEntityTypesByTypes is the batch form of getEntityTypeByType and takes several type names in
 * one call.
 */
public interface EntityTypeService {

    /**
     * Creates an entity type record in the database.
     *
     * @param record the entity type
     * @throws ServiceException
     */
    void create(EntityType record) throws ServiceException;

    /**
     * Updates an entity type in the database.
     *
     * @param record the entity type
     * @throws ServiceException
     */
    void update(EntityType record) throws ServiceException;

    /**
     * Gets the entity type associated to the given id.
     *
     * @param id entity type id
     * @return the entity type found
     */
    EntityType getEntityType(Long id);

    /**
     * Gets the entity type by the given name.
     *
     * @param name entity type name
     * @return the entity type found
     */
    EntityType getEntityTypeByType(String name) throws ServiceException;

    /**
     * Gets the entity types by the given names.
     *
     * @param names entity names
     * @return the entity types found
     */
    List<EntityType> getEntityTypesByTypes(List<String> names) throws ServiceException;

    /**
     * Gets the entity type IDs for prices i.e. T_EQUIPMENT_CATALOG_PRICE, T_INSTRUCTION_PRICE and T_CHECKPOINT_PRICE.
     *
     * @return list of ID of entity type for prices.
     */
    List<Long> getEntityTypeIdsForPrice() throws ServiceException;
}
