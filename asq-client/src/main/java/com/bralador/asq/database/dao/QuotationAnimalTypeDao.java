/*
 * Data access for QuotationAnimalType records through BackupRestoreExtendedDao, plus listing by
 * quotation id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationAnimalType;

import java.util.List;

public interface QuotationAnimalTypeDao extends BackupRestoreExtendedDao<QuotationAnimalType> {

    List<QuotationAnimalType> getQuotationAnimalTypes(Long quotationId);
}
