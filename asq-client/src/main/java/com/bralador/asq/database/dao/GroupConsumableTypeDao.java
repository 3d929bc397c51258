/*
 * Data access for GroupConsumableType records, scoped by group id for listing, deletion and single
 * lookup.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.GroupConsumableType;

import java.util.List;

public interface GroupConsumableTypeDao extends GenericDao<GroupConsumableType> {

    /**
     * Overloads the inherited getAllRecords, which takes no arguments, with a group-id filter.
     */
    List<GroupConsumableType> getAllRecords(Long groupId);

    void deleteAllRecords(Long groupId);

    /**
     * Takes the consumable type id first and the group id second, the reverse of the order in the
     * method name.
     */
    GroupConsumableType getRecordForGroupAndConsumableType(Long consumableTypeId, Long groupId);
}
