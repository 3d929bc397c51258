/*
 * Spring service bean for dosage records. It reads the dosages of a quotation, inserts single
 * dosages, deletes all dosages or those of one customer, and resets the dosage sequence through
 * DatabaseDao. Every DosageDao call sits in a try block, and its exception is replaced by the one
 * ExceptionFactory builds. Only create also hands its argument to the factory.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.DosageService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.DosageDao;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service(value = "dosageService")
@DependsOn("dosageDao")
public class DosageServiceImpl implements DosageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DosageServiceImpl.class);

    @Autowired
    private DosageDao dosageDao;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public List<Dosage> getDosages(final Long quotationId) throws ServiceException {
        try {
            // The list comes straight from the DAO. This method adds no logging or filtering.
            return dosageDao.getQuotationDosages(quotationId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteAllRecords() throws ServiceException {
        LOGGER.debug("deleteAllRecords()");
        try {
            dosageDao.deleteAllRecords();
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void deleteDosages(final Long customerId) throws ServiceException {
        LOGGER.debug("deleteDosages({})", customerId);
        try {
            // Rows are removed by customer id. The factory below receives only the exception.
            dosageDao.deleteByCustomer(customerId);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc);
        }
    }

    @Override
    public void create(final Dosage dosage) throws ServiceException {
        LOGGER.debug("create({})", dosage);
        try {
            dosageDao.insert(dosage);
        } catch (Exception exc) {
            throw ExceptionFactory.createServiceException(exc, dosage);
        }
    }

    @Override
    public void adjustSequence() {
        // Recreates the sequence named by SequenceEnum.DOSAGES with the fixed value
        // 1_000_000_000L. There is no try block here, so a failure reaches the caller exactly as
        // DatabaseDao throws it.
        databaseDao.recreateSequence(SequenceEnum.DOSAGES.getSequenceName(), 1_000_000_000L);
    }

}
