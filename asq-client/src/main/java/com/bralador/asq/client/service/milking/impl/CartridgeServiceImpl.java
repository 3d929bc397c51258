/*
 * Forwards create, update and lookup by id for Cartridge records to the injected CartridgeDao,
 * logging each call at debug level. Any exception from the DAO is turned into a ServiceException
 * built by ExceptionFactory.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.CartridgeService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.CartridgeDao;
import com.bralador.asq.database.entities.Cartridge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service implementation for {@link Cartridge}. This class provides the
 * business logic for query of and update of {@link Cartridge} objects in the
 * application database.
 */
@Service("cartridgeService")
@DependsOn({ "cartridgeDao" })

public class CartridgeServiceImpl implements CartridgeService {

   /** The logger object. */
   private static final Logger LOGGER = LoggerFactory.getLogger(CartridgeServiceImpl.class);

   /** Data access service object. */
   @Autowired
   private CartridgeDao cartridgeDao = null;

   // On a failed insert, the record is passed to ExceptionFactory along with the cause, so the
   // wrapped exception can carry it.
   @Override
   public void create(Cartridge record) throws ServiceException {
      LOGGER.debug("create({})", record);
      try {
         cartridgeDao.insert(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   // Updates through the DAO; as with create, the record is attached to any wrapped failure.
   @Override
   public void update(Cartridge record) throws ServiceException {
      LOGGER.debug("update({})", record);
      try {
         cartridgeDao.update(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   // Returns whatever the DAO's findById gives for the id; a failure is wrapped together with the
   // id that was looked up.
   @Override
   public Cartridge getObject(Long id) throws ServiceException {
      LOGGER.debug("getObject({})", id);
      try {
         return cartridgeDao.findById(id);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, id);
      }
   }
}
