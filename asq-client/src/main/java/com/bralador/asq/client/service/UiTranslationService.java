package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcUiTranslationDao;
import com.bralador.asq.database.entities.UiTranslation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Ui Translation Service. */
public class UiTranslationService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(UiTranslationService.class);
    private final JdbcUiTranslationDao uiTranslationDao;

    /** Constructor. */
    public UiTranslationService()
    {
        super();
        // The DAO is looked up from ApplicationContext at construction rather than injected. That
        // context must already be initialised before this class is instantiated.
        this.uiTranslationDao = ApplicationContext.getBean(JdbcUiTranslationDao.class);
    }

    /**
     * Creates a Ui Translation Record.
     *
     * @param record
     *            The data of the record to be inserted.
     * @throws ServiceException
     *             depending on the raised exception.
     */
    public void create(UiTranslation record) throws ServiceException
    {
        LOGGER.debug("create({})", record);

        try
        {
            uiTranslationDao.insert(record);
        }
        catch (Exception exception)
        {
            // Any exception from the DAO, runtime ones included, is rethrown as a ServiceException
            // carrying the record. Callers therefore only ever see ServiceException.
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    /**
     * Updates a Ui Translation Record.
     *
     * @param record
     *            The data of the record to be updated.
     * @throws ServiceException
     *             depending on the raised exception.
     */
    public void update(UiTranslation record) throws ServiceException
    {
        LOGGER.debug("update({})", record);

        try
        {
            uiTranslationDao.update(record);
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    /**
     * Gets the Ui Translation Record.
     *
     * @param id
     *            The id of the Ui Translation Record to be retrieved.
     * @return uiTranslation.
     * @throws ServiceException
     *             depending on the raised exception.
     */
    public UiTranslation getUiTranslation(Long id) throws ServiceException
    {
        LOGGER.debug("getUiTranslation({})", id);
        try
        {
            // Whatever the DAO returns for an unknown id is passed back unchanged.
            return uiTranslationDao.findById(id);
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    /**
     * Gets the Ui Translation Record.
     *
     * @param languageId
     *            The language id for which the Ui Translation Record is to be retrieved.
     * @param translationKey
     *            The translation key for the Ui Translation Record to be retrieved.
     * @return uiTranslation
     * @throws ServiceException
     *             depending on the raised exception.
     */
    public UiTranslation getUiTranslation(Long languageId, String translationKey) throws ServiceException
    {
        LOGGER.debug("getUiTranslation({}, {})", languageId, translationKey);
        try
        {
            return uiTranslationDao.findByLanguageAndKey(languageId, translationKey);
        }
        catch (Exception exception)
        {
            // Only languageId goes into the wrapped exception. The translationKey is not part of
            // its context.
            throw ExceptionFactory.createServiceException(exception, languageId);
        }
    }

    /**
     * Deletes the Ui Translation Record.
     *
     * @param id
     *            The id of the Ui Translation Record to be removed.
     * @throws ServiceException
     *             depending on the raised exception.
     */
    public void delete(Long id) throws ServiceException
    {
        try
        {
            // Unlike the other methods, nothing is logged before the delete. Failures are still
            // wrapped with the id.
            uiTranslationDao.delete(id);
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, id);
        }
    }

    /**
     * Gets a List of all the Ui Translation entities for the given languageId.
     *
     * @param languageId
     *            The language id whose records are to be retrieved.
     * @return List of all UiTranslation records for the given languageId.
     */
    public List<UiTranslation> getUiTranslationsByLanguage(Long languageId) throws ServiceException
    {
        LOGGER.debug("getUiTranslationsByLanguage({})", languageId);
        try
        {
            // This follows the same wrapping rule, so DAO failures reach the caller only as
            // ServiceException with the languageId.
            return uiTranslationDao.findByLanguage(languageId);
        }
        catch (Exception exception)
        {
            throw ExceptionFactory.createServiceException(exception, languageId);
        }
    }
}
