/*
 * Extends the backup-restore extended contract for QuotationSfc with a list lookup by quotation
 * key.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationSfc;

import java.util.List;

public interface QuotationSfcDao extends BackupRestoreExtendedDao<QuotationSfc> {

    List<QuotationSfc> getQuotationSfcs(Long quotationPk);

}
