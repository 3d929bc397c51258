/*
 * Sets out the backup-and-restore contract: read all records, delete all records, or delete those
 * belonging to one customer id.
 */
package com.bralador.asq.database.dao;

import java.util.List;

public interface BackupRestoreDao<T> {
    public List<T> getAllRecords();
    public void deleteAllRecords();
    public void deleteByCustomer(Long customerId);
}
