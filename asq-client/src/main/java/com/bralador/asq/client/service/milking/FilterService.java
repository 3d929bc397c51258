/*
 * Service over the JDBC filter DAO. create, update and getFilter each log their argument at debug
 * level, delegate to the DAO, and rethrow any exception as a ServiceException that carries that
 * argument.
 */
package com.bralador.asq.client.service.milking;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcFilterDao;
import com.bralador.asq.database.entities.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterService {
    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FilterService.class);

    private final JdbcFilterDao filterDao;

    /**
     * The DAO is looked up once, here, through ApplicationContext.getBean. The context must
     * therefore already be able to supply it when this class is constructed. The final field is
     * never replaced.
     */
    public FilterService() {
        filterDao = ApplicationContext.getBean(JdbcFilterDao.class);
    }

    public void create(final Filter record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            filterDao.insert(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public void update(final Filter record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            filterDao.update(record);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, record);
        }
    }

    public Filter getFilter(final Long filterId) throws ServiceException {
        LOGGER.debug("getFilter({})", filterId);
        try {
            // Whatever findById returns is handed back as is; no conversion or default is applied.
            return filterDao.findById(filterId);
        } catch (Exception exception) {
            throw ExceptionFactory.createServiceException(exception, filterId);
        }
    }
}
