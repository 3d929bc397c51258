/*
 * Passes create, update and lookup calls for App2Det records to the injected App2DetDao, logging
 * each call at debug level first. The create, update and getApp2Det methods catch any exception
 * from the DAO and rethrow the ServiceException that ExceptionFactory builds from it.
 * deactivateByDetergentId calls the DAO without that step and logs how many records the DAO
 * reports as changed.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.App2DetService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.App2DetDao;
import com.bralador.asq.database.entities.App2Det;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service implementation for {@link App2Det}. This class provides the business
 * logic for query of and update of {@link App2Det} objects in the application
 * database.
 */
@Service("app2DetService")
@DependsOn({ "app2DetDao" })

public class App2DetServiceImpl implements App2DetService {

   /** The logger object. */
   private static final Logger LOGGER = LoggerFactory.getLogger(App2DetServiceImpl.class);

   /** Data access service object. */
   @Autowired
   private App2DetDao app2DetDao = null;

   // Inserts through the DAO; on failure the record is handed to ExceptionFactory along with the
   // cause, so the resulting ServiceException can refer to it.
   @Override
   public void create(App2Det record) throws ServiceException {
      LOGGER.debug("create({})", record);
      try {
         app2DetDao.insert(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   @Override
   public void update(App2Det record) throws ServiceException {
      LOGGER.debug("update({})", record);
      try {
         app2DetDao.update(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   // The consumable id and the detergent application method id together identify one record.
   // Unlike create and update, a failure here is wrapped with no argument, so the ServiceException
   // does not name the key pair.
   @Override
   public App2Det getApp2Det(Long consumableId, Long detergentApplicationMethodId) throws ServiceException {
      LOGGER.debug("getApp2Det({}, {})", consumableId, detergentApplicationMethodId);

      try {
         // return the result
         return app2DetDao.findById(consumableId, detergentApplicationMethodId);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e);
      }
   }

   @Override
   public void deactivateByDetergentId(Long detergentId) throws ServiceException {
      LOGGER.debug("deactivateByDetergentId({})", detergentId);
      // The DAO returns the number of records it deactivated, which is used only for the log line
      // below; zero means no record was changed for this detergent id.
      int count = app2DetDao.deactivateByDetergentId(detergentId);
      LOGGER.debug("Deactivated {} App2Det records for detergentId={}", count, detergentId);
   }
}
