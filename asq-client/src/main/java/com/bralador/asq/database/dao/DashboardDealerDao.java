/*
 * Declares access to DashboardDealer records: fetch by a String key, listing by dealer group id,
 * and a delete of all records.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DashboardDealer;

import java.util.List;

public interface DashboardDealerDao extends GenericDao<DashboardDealer> {
    DashboardDealer getDashboardDealerByUsername(String regionName);
    void deleteAllRecords();
    List<DashboardDealer> findByDealerGroupId(Long id);
}
