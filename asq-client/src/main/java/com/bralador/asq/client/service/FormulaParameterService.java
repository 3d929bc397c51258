/*
 * Creates, updates and finds FormulaParameter records by id through a JdbcFormulaParameterDao and
 * logs each call at debug level first. Any exception from the DAO is caught and rethrown as a
 * ServiceException from ExceptionFactory, built from the cause and the record or id.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcFormulaParameterDao;
import com.bralador.asq.database.entities.FormulaParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormulaParameterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormulaParameterService.class);

    private final JdbcFormulaParameterDao formulaParameterDao;

    public FormulaParameterService() {
        // Resolves the DAO from ApplicationContext, which must already be able to provide it.
        this.formulaParameterDao = ApplicationContext.getBean(JdbcFormulaParameterDao.class);
    }

    public FormulaParameterService(final JdbcFormulaParameterDao formulaParameterDao) {
        // Stores the given DAO as is. A null argument is accepted here and fails only on the first
        // operation, where the resulting NullPointerException is caught and surfaces as a
        // ServiceException.
        this.formulaParameterDao = formulaParameterDao;
    }

    public void create(final FormulaParameter record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.formulaParameterDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(final FormulaParameter record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.formulaParameterDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public FormulaParameter getFormulaParameter(Long id) throws ServiceException {
        LOGGER.debug("getFormulaParameter({})", id);
        try {
            return this.formulaParameterDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }
}
