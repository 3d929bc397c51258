/*
 * Declares data access for AdditionalArticle records. It combines the generic,
 * backup-and-restore-with-insert and sequence contracts, and adds lookups and deletes keyed by
 * quotation, entity type, article number or id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.AdditionalArticle;

import java.util.List;

public interface AdditionalArticleDao extends GenericDao<AdditionalArticle>, BackupRestoreExtendedDao<AdditionalArticle>, EntityWithSequenceDao<AdditionalArticle> {
    public List<AdditionalArticle> getAllRecords(Long quotationId, Long activeEntityTypeId);
    /**
     * Takes a list of quotation ids, so a caller can fetch articles for several quotations in one
     * call instead of calling the two-id overload in a loop.
     */
    public List<AdditionalArticle> getAllRecords(List<Long> quotationIds);

    public List<AdditionalArticle> getAllRecordsByQuotation(Long quotationId);
    public List<AdditionalArticle> getAllRecordsByEntityType(Long entityTypeId);

    public List<AdditionalArticle> getRecordByArticleNumber(String articleNumber, Long activeEntityTypeId);

    public void delete(AdditionalArticle record);

    public void deleteAllRecords(Long quotationId);

    public AdditionalArticle findById(Long id);

    /**
     * Takes a quotation id as well as an article id, unlike the single-argument overload above.
     */
    public AdditionalArticle findById(Long quotationId, Long articleId);
}
