/*
 * Wraps JdbcSubsystemDao to insert, update and fetch Subsystem records, and to gather every
 * subsystem id into a set of Integers. Each method logs at debug level and rethrows any exception
 * as a ServiceException from ExceptionFactory.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcSubsystemDao;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.utils.NumericUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubsystemService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubsystemService.class);

    private final JdbcSubsystemDao subsystemDao;

    /**
     * This is the only constructor, so the DAO always comes from ApplicationContext and a
     * JdbcSubsystemDao bean must be available.
     */
    public SubsystemService() {
        this.subsystemDao = ApplicationContext.getBean(JdbcSubsystemDao.class);
    }

    public void create(Subsystem record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.subsystemDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public void update(Subsystem record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.subsystemDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, record);
        }
    }

    public Subsystem getSubsystem(Long id) throws ServiceException {
        LOGGER.debug("getSubsystem({})", id);
        try {
            return this.subsystemDao.findById(id);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e, id);
        }
    }

    /**
     * Reads every record, converts each getSubsystemId() value with NumericUtils.getInt and adds
     * it to a HashSet, so repeats collapse and order is lost. No records gives an empty set. If
     * getInt yields 3, 5 and 3, the set holds 3 and 5.
     */
    public Set<Integer> getAllSubsystemIds() throws ServiceException {
        LOGGER.debug("getAllSubsystemIds()");
        Set<Integer> ids = new HashSet<>();

        try {
            // If loading or converting any record fails, the partial set is dropped and the caller
            // gets a ServiceException instead.
            List<Subsystem> subsystems = subsystemDao.getAllRecords();
            for (Subsystem subsystem : subsystems) {
                ids.add(NumericUtils.getInt(subsystem.getSubsystemId()));
            }
            return ids;
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }
}
