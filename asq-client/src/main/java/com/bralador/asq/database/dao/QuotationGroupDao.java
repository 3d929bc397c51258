/*
 * Data access for QuotationGroup records through BackupRestoreExtendedDao, plus listing by
 * quotation id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationGroup;

import java.util.List;

public interface QuotationGroupDao extends BackupRestoreExtendedDao<QuotationGroup> {

    List<QuotationGroup> getQuotationGroups(Long quotationId);
}
