/*
 * Declares access to AssetVmsInstance records for backup and restore, with a listing that takes a
 * whole Quotation rather than its id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.database.entities.Quotation;

import java.util.List;

public interface AssetVmsInstanceDao extends BackupRestoreExtendedDao<AssetVmsInstance>{
    public List<AssetVmsInstance> getAssetVmsInstances(Quotation quotation);
}
