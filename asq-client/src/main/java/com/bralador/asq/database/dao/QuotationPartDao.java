/*
 * Extends the backup-restore extended contract for QuotationPart with a list lookup by quotation
 * key.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationPart;

import java.util.List;

public interface QuotationPartDao extends BackupRestoreExtendedDao<QuotationPart> {

    List<QuotationPart> getQuotationParts(Long quotationPk);
}
