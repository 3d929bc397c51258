/*
 * Manages two record kinds, MdTranslation and MdTranslationKey, each through its own JDBC DAO held
 * in a field. create and update are overloaded on the record type, and the argument's declared
 * type decides which DAO receives the call. Lookups cover a translation by id, a translation by
 * language id and key id, and a key by id. Only translations can be deleted, by id. Every
 * operation wraps any DAO exception in a ServiceException from ExceptionFactory.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcMdTranslationDao;
import com.bralador.asq.database.dao.jdbc.JdbcMdTranslationKeyDao;
import com.bralador.asq.database.entities.MdTranslation;
import com.bralador.asq.database.entities.MdTranslationKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdTranslationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MdTranslationService.class);

    private final JdbcMdTranslationDao mdTranslationDao;
    private final JdbcMdTranslationKeyDao mdTranslationKeyDao;

    public MdTranslationService() {
        this.mdTranslationDao = ApplicationContext.getBean(JdbcMdTranslationDao.class);
        // Both DAOs come from ApplicationContext in this constructor, and no constructor takes
        // them directly.
        this.mdTranslationKeyDao = ApplicationContext.getBean(JdbcMdTranslationKeyDao.class);
    }

    public void create(final MdTranslation record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.mdTranslationDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void create(final MdTranslationKey record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.mdTranslationKeyDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(final MdTranslation record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.mdTranslationDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(final MdTranslationKey record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.mdTranslationKeyDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public MdTranslation getMdTranslation(Long id) throws ServiceException {
        LOGGER.debug("getMdTranslation({})", id);
        try {
            return this.mdTranslationDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

    public MdTranslation getMdTranslation(Long idLanguage, Long idMdTranslationKey) throws ServiceException {
        LOGGER.debug("getMdTranslation({}, {})", idLanguage, idMdTranslationKey);
        try {
            // A translation is found here by the pair of language id and key id, for example
            // language 2 together with key 15. Only idLanguage is passed to ExceptionFactory, so
            // the key id does not appear in the resulting exception.
            return this.mdTranslationDao.findByLanguageAndKey(idLanguage, idMdTranslationKey);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, idLanguage);
        }
    }

    public MdTranslationKey getMdTranslationKey(Long id) throws ServiceException {
        LOGGER.debug("getMdTranslationKey({})", id);
        try {
            return this.mdTranslationKeyDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

    /**
     * Unlike the other methods, this one does not log before calling the DAO.
     */
    public void delete(final Long mdTranslationId) throws ServiceException {
        try {
            this.mdTranslationDao.delete(mdTranslationId);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, mdTranslationId);
        }
    }

}
