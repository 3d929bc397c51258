/*
 * Reads and writes publish records through JdbcPublishDao and looks each record up by a fixed
 * name. The named getters all delegate to getPublish, which returns whatever the DAO finds for
 * that name. The reset methods read a record, set its timestamp to
 * AsqConstants.DATA_SYNC_START_DATE and write it back through update. DAO failures are wrapped in
 * a ServiceException without attaching the record or name.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcPublishDao;
import com.bralador.asq.database.entities.Publish;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles operations related with the Publish
 */
public class PublishService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PublishService.class);

    private final JdbcPublishDao publishDao;

    /**
     * Takes the DAO from ApplicationContext; the second constructor lets a caller supply it
     * directly.
     */
    public PublishService() {
        this.publishDao = ApplicationContext.getBean(JdbcPublishDao.class);
    }

    public PublishService(JdbcPublishDao publishDao) {
        this.publishDao = publishDao;
    }

    public void create(Publish record) throws ServiceException {
        LOGGER.debug("create({})", record);
        try {
            this.publishDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    public void update(Publish record) throws ServiceException {
        LOGGER.debug("update({})", record);
        try {
            this.publishDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * Each named getter below delegates here with its fixed name, so they share its exception
     * handling and its result for an unknown name.
     */
    public Publish getPublish(String name) throws ServiceException {
        LOGGER.debug("getPublish({})", name);
        try {
            return publishDao.findByName(name);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    public Publish getUserInterface() throws ServiceException {
        return getPublish("USER_INTERFACE");
    }

    public Publish getBusinessData() throws ServiceException {
        return getPublish("BUSINESS_DATA");
    }

    public Publish getPriceList() throws ServiceException {
        return getPublish("PRICE_LIST");
    }

    public Publish getDealerPriceList() throws ServiceException {
        return getPublish("DEALER_PRICE_LIST");
    }

    public Publish getBinaryData() throws ServiceException {
        return getPublish("BINARY_DATA");
    }

    public Publish getCustomNotificationList() throws ServiceException {
        return getPublish("CUSTOM_NOTIFICATIONS");
    }

    /**
     * Resets the business data timestamp
     *
     * @throws ServiceException
     */
    public void resetBusinessData() throws ServiceException {
        // If no record exists under this name, nothing is written. Any lookup or update failure
        // surfaces as a ServiceException.
        Publish record = getBusinessData();
        if (record != null) {
            record.setTs(Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE));
            update(record);
        }
    }

    /**
     * Resets the price list timestamp
     *
     * @throws ServiceException
     */
    public void resetPriceList() throws ServiceException {
        // This follows the same read, set timestamp and update sequence as resetBusinessData,
        // applied to the price list record.
        Publish record = getPriceList();
        if (record != null) {
            record.setTs(Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE));
            update(record);
        }
    }

    /**
     * Resets the dealer price list timestamp
     *
     * @throws ServiceException
     */
    public void resetDealerPriceList() throws ServiceException {
        // This follows the same sequence again, applied to the dealer price list record.
        Publish record = getDealerPriceList();
        if (record != null) {
            record.setTs(Timestamp.valueOf(AsqConstants.DATA_SYNC_START_DATE));
            update(record);
        }
    }

    /**
     * @return all publish records
     */
    public List<Publish> getPublishes() throws ServiceException {
        List<Publish> publishes = null;
        try {
            publishes = publishDao.getAllRecords();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }

        // The size is logged only after a successful load, since a failure has already been thrown
        // as a ServiceException.
        LOGGER.debug("Publish update's list was obtained. {} publish(es) found", publishes.size());

        return publishes;
    }

}
