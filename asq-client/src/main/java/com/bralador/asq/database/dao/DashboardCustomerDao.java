/*
 * Declares access to DashboardCustomer records, adding a delete of all records.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.DashboardCustomer;

public interface DashboardCustomerDao extends GenericDao<DashboardCustomer> {
    void deleteAllRecords();
}
