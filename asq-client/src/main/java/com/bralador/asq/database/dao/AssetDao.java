/*
 * Declares access to Asset records, adding a listing by quotation id to the generic and
 * backup-restore contracts.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Asset;

import java.util.List;

public interface AssetDao extends GenericDao<Asset>, BackupRestoreExtendedDao<Asset>{
    public List<Asset> getQuotationAssets(Long quotationId);
}
