/*
 * Extends the backup-and-restore contract with an insert that returns a Long.
 */
package com.bralador.asq.database.dao;

public interface BackupRestoreExtendedDao<T> extends BackupRestoreDao<T> {
    public Long insert(T record);
}
