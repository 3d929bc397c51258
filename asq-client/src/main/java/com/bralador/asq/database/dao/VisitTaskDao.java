/*
 * Backup-restore extended DAO for VisitTask with a lookup by quotation and service type keys.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.VisitTask;

import java.util.List;

public interface VisitTaskDao extends BackupRestoreExtendedDao<VisitTask> {

    List<VisitTask> getVisitTasks(Long quotationPk, Long serviceTypePk);

}
