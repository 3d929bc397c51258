/*
 * Handles ConsumableType records through the injected ConsumableTypeDao and also removes wash tube
 * data from the database. Create, update and lookup by id are forwarded to the DAO, and any
 * exception is turned into a ServiceException by ExceptionFactory. The wash tube removal first
 * reads the wash tube assets and builds one localized warning per asset from its quotation,
 * customer and grouping. It then runs four DAO removals and hands the warnings back to the caller.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.service.milking.ConsumableTypeService;
import com.bralador.asq.client.service.quotation.GroupingService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.ConsumableTypeDao;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Service implementation for {@link ConsumableType}. This class provides the
 * business logic for query of and update of {@link ConsumableType} objects in
 * the application database.
 */
@Service("consumableTypeService")
@DependsOn({ "consumableTypeDao" })

public class ConsumableTypeServiceImpl implements ConsumableTypeService {

   /** The logger object. */
   private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableTypeServiceImpl.class);

   /** Data access service object. */
   @Autowired
   private ConsumableTypeDao consumableTypeDao = null;

   /** Quotation service */
   @Autowired
   private QuotationService quotationService = null;

   @Override
   public void create(ConsumableType record) throws ServiceException {
      LOGGER.debug("create({})", record);
      try {
         consumableTypeDao.insert(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   @Override
   public void update(ConsumableType record) throws ServiceException {
      LOGGER.debug("update({})", record);
      try {
         consumableTypeDao.update(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   @Override
   public ConsumableType getConsumableType(Long id) throws ServiceException {
      LOGGER.debug("getConsumableType({})", id);
      try {
         return consumableTypeDao.findById(id);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, id);
      }
   }

   // The warnings are built before anything is removed, so the assets are still there to be read.
   // With no wash tube assets the returned list is empty, but the four removals still run.
   @Override
   public List<String> removeWashTubes(ResourceBundle resourceBundle) throws ServiceException {
      List<String> notifications = new ArrayList<String>();

      // search for assets that are wash tubes
      List<Asset> assets = consumableTypeDao.getWashTubeAssets();

      if (!assets.isEmpty()) {
         // Created only when there is at least one asset and reused for every asset in the loop,
         // unlike quotationService, which is injected.
         GroupingService groupingService = new GroupingService();
         for (Asset asset : assets) {
            // These fallbacks keep each warning complete. A missing quotation leaves both customer
            // and system unknown, a quotation without a customer leaves only the customer unknown,
            // and a missing grouping leaves only the group unknown.
            String customerName = "Unknown Customer";
            String systemName = "Unknown System";
            String groupingName = "Unknown Group";

            Quotation quotation = quotationService.getStoredQuotation(asset.getAssetParentQuotationId());
            if (quotation != null) {
               systemName = quotation.getQuotationName();
               Customer customer = quotation.getCustomer();
               if (customer != null) {
                  customerName = customer.getCustomerName();
               }
            }

            Grouping grouping = groupingService.getGrouping(asset.getGroupId());
            if (grouping != null) {
               groupingName = grouping.getName();
            }

            // The four values are passed in a fixed order: customer, system, group, then the
            // localized wash tube label. Both bundle keys must exist, because
            // ResourceBundle.getString throws MissingResourceException otherwise.
            notifications.add(StringUtils.formatString(resourceBundle.getString("WashTube.removal.warning"),
                  new Object[] { customerName, systemName, groupingName, resourceBundle.getString("summaryReport.washTube") }));
         }
      }

      consumableTypeDao.removeWashTubeAssets();
      consumableTypeDao.removeWashTubes();
      consumableTypeDao.removeWashTubeConsumables();
      consumableTypeDao.removeWashTubeConsumableType();

      return notifications;
   }
}
