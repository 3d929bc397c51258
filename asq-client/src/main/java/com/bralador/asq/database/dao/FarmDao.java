/*
 * Data access for Farm records, combining BackupRestoreDao and sequence ids with insert, update,
 * transfer-id updates and per-customer listing.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;

import java.util.List;

public interface FarmDao extends BackupRestoreDao<Farm>, EntityWithSequenceDao<Farm> {

    Long insert(Farm farm);

    int update(Farm farm);

    void updateTransferId(Long id, Long transferId);

    int updateFarmItself(Farm farm);

    List<Farm> getCustomerFarms(Customer customer);

    /**
     * Unlike insert, which returns a Long, insertFarmItself returns nothing, and updateFarmItself
     * sits beside update as a separate operation.
     */
    void insertFarmItself(Farm farm);

    Farm getFarm(Long id);
}
