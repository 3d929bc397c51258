/*
 * Forwards create, update and lookup calls for ConsumableEntityType records to the injected JDBC
 * DAO, logging each call at debug level. Any exception the DAO throws is converted into a
 * ServiceException through ExceptionFactory. Records can be fetched by numeric id, by entity type
 * name, or all at once.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.ConsumableEntityTypeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcConsumableEntityTypeDao;
import com.bralador.asq.database.entities.ConsumableEntityType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service implementation for {@link ConsumableEntityType}. This class provides
 * the business logic for query of and update of {@link ConsumableEntityType}
 * objects in the application database.
 */
@Service("consumableEntityTypeService")
@DependsOn({ "consumableEntityTypeDao" })

public class ConsumableEntityTypeServiceImpl implements ConsumableEntityTypeService {

   /** The logger object. */
   private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableEntityTypeService.class);

   /** Data access service object. */
   @Autowired
   private JdbcConsumableEntityTypeDao consumableEntityTypeDao = null;

   // Inserts through the DAO; on failure the record is passed to ExceptionFactory with the cause,
   // so the wrapped exception can refer to it.
   @Override
   public void create(ConsumableEntityType record) throws ServiceException {
      LOGGER.debug("create({})", record);
      try {
         consumableEntityTypeDao.insert(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   @Override
   public void update(ConsumableEntityType record) throws ServiceException {
      LOGGER.debug("update({})", record);
      try {
         consumableEntityTypeDao.update(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   // The two getConsumableEntityType overloads differ only in key type, Long or String. A call
   // with a bare null literal therefore does not compile until the argument is cast to one of
   // them.
   @Override
   public ConsumableEntityType getConsumableEntityType(Long id) throws ServiceException {
      LOGGER.debug("getConsumableEntityType({})", id);
      try {
         return consumableEntityTypeDao.findById(id);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, id);
      }
   }

   // Looks up by name through findByName. On failure the name is passed to ExceptionFactory, so
   // the wrapped exception can refer to the key that was searched.
   @Override
   public ConsumableEntityType getConsumableEntityType(String entityTypeName) throws ServiceException {
      LOGGER.debug("getConsumableEntityType({})", entityTypeName);
      try {
         return consumableEntityTypeDao.findByName(entityTypeName);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, entityTypeName);
      }
   }

   // Returns the full list from getAllRecords. A failure is wrapped with no argument, since there
   // is no key to report.
   @Override
   public List<ConsumableEntityType> getConsumableEntityTypes() throws ServiceException {
      LOGGER.debug("getConsumableEntityTypes()");
      try {
         // return the result
         return consumableEntityTypeDao.getAllRecords();
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e);
      }
   }
}
