/*
 * Declares data access for QuotationLinerGuideData on the backup-restore extended contract, adding
 * reads and a delete scoped by quotation key and an Integer parameter type.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationLinerGuideData;

import java.util.List;

public interface QuotationLinerGuideDataDao extends BackupRestoreExtendedDao<QuotationLinerGuideData> {

    List<QuotationLinerGuideData> getQuotationLinerGuideData(Long quotationPk);

    List<QuotationLinerGuideData> findByParameterType(Long quotationPk, Integer type);

    void deleteByParameterType(Long quotationPk, Integer type);

}
