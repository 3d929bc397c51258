/*
 * Data access for QuotationDetergent records, with listing by quotation id and an int-returning
 * bulk step over missing dilution rates that takes no arguments.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.QuotationDetergent;

import java.util.List;

public interface QuotationDetergentDao extends BackupRestoreExtendedDao<QuotationDetergent> {

    List<QuotationDetergent> getQuotationDetergents(Long quotationId);

    int updateMissingDilutionRates();
}
