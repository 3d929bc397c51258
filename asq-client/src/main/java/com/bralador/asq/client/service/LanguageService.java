/*
 * Reads and writes Language records through a JdbcLanguageDao, including lookups by language code.
 * Create, update and lookup by id log at debug level and wrap any DAO exception in a
 * ServiceException from ExceptionFactory. The two code-based lookups catch nothing, so their
 * failures propagate unchanged.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcLanguageDao;
import com.bralador.asq.database.entities.Language;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LanguageService.class);

    private final JdbcLanguageDao languageDao;

    public LanguageService() {
        this.languageDao = ApplicationContext.getBean(JdbcLanguageDao.class);
    }

    public Language getLanguageByLanguageCode(final String languageCode) {
        LOGGER.debug("getLanguageByCode({})", languageCode);
        return this.languageDao.findByLanguageCode(languageCode);
    }

    public void create(final Language record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.languageDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(final Language record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.languageDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public Language getLanguage(Long id) throws ServiceException {
        LOGGER.debug("getLanguage({})", id);
        try {
            return this.languageDao.findById(id);
        } catch (Exception e) {
            // Only the cause is passed to ExceptionFactory here, so the requested id is not part
            // of the exception, unlike create and update, which pass the record.
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Gets the language id by the given language code.
     *
     * @param languageCode the language code
     * @return the language id
     */
    public Long getLanguageIdByLanguageCode(final String languageCode) {
        // Returns whatever the DAO yields for the code, with no logging and no exception wrapping.
        return this.languageDao.getIdByLanguageCode(languageCode);
    }
}
