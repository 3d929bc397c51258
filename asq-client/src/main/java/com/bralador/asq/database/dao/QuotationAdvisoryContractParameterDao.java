/*
 * Data access for QuotationAdvisoryContractParameter records through BackupRestoreExtendedDao,
 * with a void update.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;

public interface QuotationAdvisoryContractParameterDao extends BackupRestoreExtendedDao<QuotationAdvisoryContractParameter> {

    void update(QuotationAdvisoryContractParameter advisoryContractParameter);

    /**
     * The findById parameter is a quotation id, and the method returns a single record.
     */
    QuotationAdvisoryContractParameter findById(Long quotationId);
}
