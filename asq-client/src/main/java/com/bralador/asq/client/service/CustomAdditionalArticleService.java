package com.bralador.asq.client.service;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.CustomAdditionalArticle;

import java.util.List;

/**
 * Lookups come in active-only and unfiltered pairs, such as getAllActiveRecords and getAllRecords,
 * or getActiveByArticleNumberAndEntityType and getByArticleNumberAndEntityType. Because delete
 * only deactivates a row, the unfiltered variants still return "deleted" articles.
 */
public interface CustomAdditionalArticleService extends EntityWithSequenceService {

    /**
     * Creates a custom additional article record in the database.
     *
     * @param record the custom additional article
     * @return the custom additional article id
     * @throws ServiceException
     */
    Long create(CustomAdditionalArticle record) throws ServiceException;

    /**
     * Updates a custom additional article in the database.
     *
     * @param record the custom additional article
     * @throws ServiceException
     */
    void update(CustomAdditionalArticle record) throws ServiceException;

    /**
     * Deletes custom additional article in the database. It actually does not delete anything but it sets it to inactive
     * state.
     *
     * @param record the custom additional article to be "deleted"
     * @throws ServiceException
     */
    void delete(CustomAdditionalArticle record) throws ServiceException;

    /**
     * Returns a list of all active custom additional article rows
     *
     * @return the list of custom additional article rows
     */
    List<CustomAdditionalArticle> getAllActiveRecords();

    /**
     * Returns a list of all custom additional article rows
     *
     * @return the list of custom additional article rows
     */
    List<CustomAdditionalArticle> getAllRecords();

    /**
     * Returns the key to identify a custom additional article uniquely
     *
     * @param customAdditionalArticle the custom additional article
     * @return the key
     */
    String getCustomAdditionalArticleGroupingKey(final CustomAdditionalArticle customAdditionalArticle);

    /**
     * Returns a list of active custom additional articles for the given entity type
     *
     * @param eqTypeId the entity type id
     * @return the list of custom additional articles
     */
    List<CustomAdditionalArticle> getAllActiveRecordByEntityTypeId(Long eqTypeId);

    /**
     * Returns a custom additional article by article number and entity type if record is active
     *
     * @param articleNumber
     * @param entityTypeId
     * @return
     */
    CustomAdditionalArticle getActiveByArticleNumberAndEntityType(final String articleNumber, final Long entityTypeId);

    /**
     * Returns a custom additional article by article number and entity type
     *
     * @param articleNumber
     * @param entityTypeId
     * @return
     */
    CustomAdditionalArticle getByArticleNumberAndEntityType(final String articleNumber, final Long entityTypeId);

    /**
     * Deletes records from T_CUSTOM_ADDITIONAL_ARTICLE Then reset value of SEQ_CUSTOM_ADDITIONAL_ARTICLE to 1
     */
    void deleteCustomAdditionalArticles();

    /**
     * Gets company {@link CustomAdditionalArticle}s data from database
     * @return {@link CustomAdditionalArticle}s
     */
    List<CustomAdditionalArticle> getCustomAdditionalArticlesData() throws ServiceException;

    /**
     * Deletes custom additional articles active records
     *
     * @param recordsToBeDeleted the records to be deleted
     */
    void deleteActiveRecordsByIds(List<CustomAdditionalArticle> recordsToBeDeleted);

    /**
     * Returns the {@link CustomAdditionalArticle} with the given id
     *
     * @param customAdditionalArticleId id of the entity
     * @return the entity
     */
    CustomAdditionalArticle getById(Long customAdditionalArticleId);

}
