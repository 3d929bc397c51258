/*
 * Combines the backup-restore extended and sequence contracts for
 * QuotationLinerGuideHerdStandardDeviation and adds one query returning the rows for a given
 * quotation key.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationLinerGuideHerdStandardDeviation;

import java.util.List;

public interface QuotationLinerGuideHerdStandardDeviationDao extends
        BackupRestoreExtendedDao<QuotationLinerGuideHerdStandardDeviation>, EntityWithSequenceDao<QuotationLinerGuideHerdStandardDeviation> {

    List<QuotationLinerGuideHerdStandardDeviation> getQuotationLinerGuideHerdStandardDeviations(Long quotationPk);
}
