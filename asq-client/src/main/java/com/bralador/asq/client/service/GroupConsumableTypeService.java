package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.GroupConsumableType;

import java.util.List;

/**
 * getGroupConsumableTypes without arguments returns every record, while the Long overload limits
 * the result to one group. deleteGroupConsumableTypes keys on the owner, either a checkpoint id or
 * a reason id, and not on a group consumable type id.
 */
public interface GroupConsumableTypeService {

    /**
     * Creates a group consumable type record in the database.
     *
     * @param record the group consumable type
     * @return the group consumable type id
     * @throws ServiceException
     */
    Long create(GroupConsumableType record) throws ServiceException;

    /**
     * Gets all group consumable type records
     *
     * @return the list of group consumable records
     */
    List<GroupConsumableType> getGroupConsumableTypes();

    /**
     * Gets all group consumable type records for the given group
     *
     * @return the list of group consumables for a checkpoint
     */
    List<GroupConsumableType> getGroupConsumableTypes(Long groupId);

    /**
     * Gets a group consumable record
     *
     * @return the group consumable record
     */
    GroupConsumableType getGroupConsumableType(Long id) throws ServiceException;

    /***
     * Gets a group consumable record
     *
     * @param groupId the group id
     * @param consumableId the consumable id
     * @return the group consumable record
     * @throws ServiceException
     */
    GroupConsumableType getGroupConsumableType(Long groupId, Long consumableId) throws ServiceException;


    /**
     * Deletes the group consumable type records for given checkpoint id or reason
     * @param ownerId checkpoint id or reason id as owner id
     */
    void deleteGroupConsumableTypes(Long ownerId);
}
