/*
 * Declares access to CustomAdditionalArticle records. Active records are listed and looked up by
 * entity type and article number, and backup records are listed and deleted as a set.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.CustomAdditionalArticle;

import java.util.List;

public interface CustomAdditionalArticleDao extends GenericDao<CustomAdditionalArticle>, EntityWithSequenceDao<CustomAdditionalArticle> {
    public List<CustomAdditionalArticle> getAllActiveRecords();
    public void delete(CustomAdditionalArticle record);

    public List<CustomAdditionalArticle> getAllActiveRecordByEntityTypeId(Long entityTypeId);
    public CustomAdditionalArticle getActiveByArticleNumberAndEntityType(String articleNumber, Long entityTypeId);
    /**
     * Takes the same arguments as the active lookup above but has no active qualifier in its
     * declaration.
     */
    public CustomAdditionalArticle getByArticleNumberAndEntityType(String articleNumber, Long entityTypeId);

    public void deleteBackupRecords();
    public List<CustomAdditionalArticle> getBackupRecords();
    /**
     * Takes a list of ids so several active records are deleted in one call.
     */
    public void deleteActiveRecordsByIds(List<Long> ids);
    public CustomAdditionalArticle getById(Long id);
}
