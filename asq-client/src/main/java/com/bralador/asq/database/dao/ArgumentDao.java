/*
 * Declares access to Argument records: the inherited backup, restore and insert contract, plus
 * update and a listing per quotation id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Argument;

import java.util.List;

public interface ArgumentDao extends BackupRestoreExtendedDao<Argument> {
    public int update(Argument argument);

    public List<Argument> getQuotationArguments(Long quotationId);
}
