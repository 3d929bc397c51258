/*
 * Data access for Dosage records, combining BackupRestoreExtendedDao and EntityWithSequenceDao
 * with a list of dosages looked up by quotation id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Dosage;

import java.util.List;

public interface DosageDao extends BackupRestoreExtendedDao<Dosage>, EntityWithSequenceDao<Dosage> {

    List<Dosage> getQuotationDosages(Long quotationId);
}
