/*
 * Backup-restore extended DAO for VmsInstance adding a list lookup that takes a whole Quotation
 * entity rather than its key.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.VmsInstance;

import java.util.List;

public interface VmsInstanceDao extends BackupRestoreExtendedDao<VmsInstance> {

    List<VmsInstance> getVmsInstances(Quotation quotation);

}
