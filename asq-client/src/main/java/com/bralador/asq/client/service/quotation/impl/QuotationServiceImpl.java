/*
 * Implements the client-side quotation service as a Spring bean whose methods mostly forward to
 * DAOs and convert DAO failures into ServiceException through ExceptionFactory. The flows with
 * logic of their own are creating a quotation (choosing its site, system-specific defaults and
 * user stamps before inserting it), soft removal, and grouping, where quotations linked by renewal
 * contract ids are re-parented and moved into or out of a QuotationSystemGroup together. One
 * QuotationMetaData object is created with the bean, passed to the DAO fetches that take metadata
 * and returned by getMetaData, so all callers share it. System names such as "System Milking" are
 * turned into ids with Utils.getInstanceId before lookups, and the active user from UserSession
 * fills the created and updated user fields.
 */
package com.bralador.asq.client.service.quotation.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationBuilder;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.enumeration.LaborTypeEnum;
import com.bralador.asq.client.service.impl.MilkingSupportContractTypeServiceImpl;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.quotation.QuotationMetaData;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ParamsFactoryBean;
import com.bralador.asq.database.dao.ComponentDao;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.ModelAnimalTypeDao;
import com.bralador.asq.database.dao.ModelDao;
import com.bralador.asq.database.dao.QuotationDao;
import com.bralador.asq.database.dao.QuotationSystemGroupDao;
import com.bralador.asq.database.dao.ServiceTypeDao;
import com.bralador.asq.database.dao.SfcDao;
import com.bralador.asq.database.dao.StyleAnimalTypeDao;
import com.bralador.asq.database.dao.StyleDao;
import com.bralador.asq.database.dao.TypeAnimalTypeDao;
import com.bralador.asq.database.dao.TypeDao;
import com.bralador.asq.database.dao.VisitTypeDao;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.MilkingSupportContractType;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.ModelAnimalType;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.Site;
import com.bralador.asq.database.entities.StyleAnimalType;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.database.entities.TypeAnimalType;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.utils.CollectionUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("quotationService")
@DependsOn({ "quotationDao", "sfcDao" })
public class QuotationServiceImpl implements QuotationService {

  private static final Logger LOGGER = LoggerFactory.getLogger(QuotationServiceImpl.class);

  // Created once with the bean and never reassigned; every metadata-aware fetch below receives
  // this same object and getMetaData hands it out, so any state held in it is shared by all
  // callers of the service.
  private final QuotationMetaData metaData = new QuotationMetaData();

  /** DAOs and other beans. */

  @Autowired
  private QuotationDao quotationDao;
  @Autowired
  private SfcDao sfcDao;

  @Autowired
  private ServiceTypeDao serviceTypeDao;

  @Autowired
  private StyleDao styleDao;

  @Autowired
  private TypeDao typeDao;

  @Autowired
  private ModelDao modelDao;

  @Autowired
  private ComponentDao componentDao;

  @Autowired
  private ConsumableDao consumableDao;

  @Autowired
  private VisitTypeDao visitTypeDao;

  // Injected as the concrete implementation class and used only by
  // findDefaultMilkingSupportContractType.
  @Autowired
  private MilkingSupportContractTypeServiceImpl milkingSupportContractTypeService;

  @Autowired
  private DatabaseDao databaseDao;

  @Autowired
  private QuotationSystemGroupDao quotationSystemGroupDao;

  @Autowired
  private ModelAnimalTypeDao modelAnimalTypeDao;

  @Autowired
  private StyleAnimalTypeDao styleAnimalTypeDao;

  @Autowired
  private TypeAnimalTypeDao typeAnimalTypeDao;

  @Override
  public List<QuotationSystem> getAllSystems() {
    return quotationDao.getTopLevelSystems();
  }

  @Override
  public List<Quotation> getCustomerQuotations(final Customer customer) {
    // This and the other site-level fetches pass the shared metaData object to the DAO.
    return quotationDao.fetchCustomerQuotations(customer, metaData);
  }

  @Override
  public List<Quotation> getFarmQuotations(final Farm farm) {
    return quotationDao.fetchFarmQuotations(farm, metaData);
  }

  @Override
  public List<Quotation> getBarnQuotations(final Barn barn) {
    return quotationDao.fetchBarnQuotations(barn, metaData);
  }

  @Override
  public Quotation getStoredQuotation(final Long quotationId) {
    return quotationDao.fetchQuotation(quotationId, metaData);
  }

  @Override
  public Quotation getByTransferId(final Long transferId) {
    return quotationDao.fetchByTransferId(transferId);
  }

  @Override
  public Quotation addNew(final String systemInstanceName, final Site site,
      final ResourceBundle resourceBundle) throws ServiceException {
    // Delegates with a null original contract id, so the new quotation gets no link to an earlier
    // contract.
    return addNew(systemInstanceName, site, resourceBundle, null);
  }

  // The timeout is given in seconds; rollbackFor makes Spring roll back when a ServiceException
  // leaves the method, in addition to its default rollback on unchecked exceptions such as the
  // IllegalStateException thrown below.
  @Transactional(timeout = 1800, rollbackFor = { ServiceException.class })
  @Override
  public Quotation addNew(final String systemInstanceName, final Site site,
      final ResourceBundle resourceBundle, final Long originalContractQuotationId)
          throws ServiceException {
    final Long systemId = Utils.getInstanceId(systemInstanceName);

    final QuotationSystem system = quotationDao.getSystem(systemId);
    Quotation quotation = null;
    // The three checks are independent rather than else-if, so a site matching more than one type
    // would end up with the last matching constructor; any other site, and a null site since
    // instanceof is false for null, falls through to the system-only constructor.
    if (site instanceof Customer) {
      quotation = new Quotation((Customer) site, system);
    }
    if (site instanceof Farm) {
      quotation = new Quotation((Farm) site, system);
    }
    if (site instanceof Barn) {
      quotation = new Quotation((Barn) site, system);
    }
    if (quotation == null) {
      quotation = new Quotation(system);
    }

    // Only a non-null id is copied, so otherwise whatever the constructor set is kept.
    if (originalContractQuotationId != null) {
      quotation.setOriginalContractQuotationId(originalContractQuotationId);
    }

    // The name must be one of the three cases; any other name throws IllegalStateException before
    // anything is inserted, and a null name makes the String switch throw NullPointerException.
    switch (systemInstanceName) {
      case "System Milking":
        quotation.setQuotationName(resourceBundle.getString("QuotationService.newMilkingSystem"));
        // Gets null when no default milking support contract type exists, which leaves the field
        // empty.
        quotation.setSupportContractTypeId(findDefaultMilkingSupportContractType());
        break;
      case "System Feeding": {
        quotation.setQuotationName(resourceBundle.getString("QuotationService.newFeedingSystem"));
        // Feeding preselects the first style of the system, then the first type of that style,
        // then the first model of that type; the chain stops at the first empty list, so a style
        // with no types leaves both type and model unset.
        final List<QuotationStyle> feedingStyles = styleDao.getStylesForSystem(systemId);
        if (!feedingStyles.isEmpty()) {
          final QuotationStyle feedingStyle = feedingStyles.get(0);
          quotation.setStyle(feedingStyle);
          final List<QuotationType> types = typeDao.getTypesForStyle(feedingStyle);
          if (!types.isEmpty()) {
            final QuotationType feedingType = types.get(0);
            quotation.setType(feedingType);
            final List<Model> models = modelDao.getModelsForType(feedingType);
            if (!models.isEmpty()) {
              final Model feedingModel = models.get(0);
              quotation.setModel(feedingModel);
            }
          }
        }
        break;
      }
      case "System Cooling": {
        quotation.setQuotationName(resourceBundle.getString("QuotationService.newCoolingSystem"));
        // Same first-style, first-type, first-model chain as the feeding case, stopping at the
        // first empty list.
        final List<QuotationStyle> coolingStyles = styleDao.getStylesForSystem(systemId);
        if (!coolingStyles.isEmpty()) {
          final QuotationStyle coolingStyle = coolingStyles.get(0);
          quotation.setStyle(coolingStyle);
          final List<QuotationType> types = typeDao.getTypesForStyle(coolingStyle);
          if (!types.isEmpty()) {
            final QuotationType coolingType = types.get(0);
            quotation.setType(coolingType);
            final List<Model> models = modelDao.getModelsForType(coolingType);
            if (!models.isEmpty()) {
              final Model coolingModel = models.get(0);
              quotation.setModel(coolingModel);
            }
          }
        }
        break;
      }
      default:
        throw new IllegalStateException();
    }
    // Every new quotation starts with LABOR1 whatever its system.
    quotation.setLaborType(LaborTypeEnum.LABOR1.getId());

    // One clock reading feeds both timestamps, so a fresh quotation has created equal to updated
    // unless the constructor already set one of them.
    final long created = System.currentTimeMillis();

    // Each default here is applied only when the field is still null after construction, so values
    // a Quotation constructor sets are kept; the three dealer flags after them are forced to true
    // unconditionally.
    if (quotation.getCreated() == null) {
      quotation.setCreated(new Timestamp(created));
    }
    if (quotation.getCreatedBy() == null) {
      quotation.setCreatedBy(UserSession.getInstance().getActiveUser().getUsername());
    }
    if (quotation.getUpdated() == null) {
      quotation.setUpdated(new Timestamp(created));
    }
    if (quotation.getUpdatedBy() == null) {
      quotation.setUpdatedBy(UserSession.getInstance().getActiveUser().getUsername());
    }
    if (quotation.getQuotationBillingFrequency() == null) {
      quotation.setQuotationBillingFrequency(2);
    }
    if (quotation.getQuotationPaymentTerm() == null) {
      quotation.setQuotationPaymentTerm(30);
    }
    if (quotation.getQuotationCompleteDelivery() == null) {
      quotation.setQuotationCompleteDelivery(1);
    }
    quotation.setLaborDealerFlag(true);
    quotation.setConsumableDealerFlag(true);
    quotation.setPartDealerFlag(true);

    LOGGER.debug("--- New quotation {} ---", systemInstanceName);
    LOGGER.debug("{}", quotation);

    // An insert failure is logged with its message and rethrown as a ServiceException, which the
    // rollback rule above covers; the id logged on success is read from the quotation after the
    // insert.
    try {
      quotationDao.insert(quotation);
      LOGGER.debug("New quotation with id {} was added", quotation.getId());
      return quotation;
    } catch (final Exception ex) {
      LOGGER.error("Exception while adding new quotation {} {}", quotation, ex.getMessage());
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  @Override
  public Collection<Param> getSystemParams(final String systemInstanceName) {
    // Returns the params held by the system entity loaded for that name.
    final Long systemId = Utils.getInstanceId(systemInstanceName);
    final QuotationSystem system = quotationDao.getSystem(systemId);
    return system.getParams();
  }

  @Override
  public List<Param> getTopSystemParams(final String systemInstanceName) {
    final List<Param> params = new ArrayList<Param>();
    // Only the milking system has top parameters; any other name, including null, yields an empty
    // list. For milking the five parameters are read from the cached system parameter map in this
    // fixed order, and a key missing from the map adds a null element instead of being skipped, so
    // the list always has five entries.
    if ("System Milking".equals(systemInstanceName)) {
      final ParamsFactoryBean paramsFactoryBean =
          ApplicationCache.getInstance().getCacheBean(ParamsFactoryBean.class);
      final Map<Long, Param> systemParamsMap = paramsFactoryBean.getSystemParams();
      params.add(systemParamsMap.get(Utils.getInstanceId("Param Number Of Milking Units")));
      params.add(systemParamsMap.get(Utils.getInstanceId("Param Number Of Milking Cows")));
      params.add(systemParamsMap.get(Utils.getInstanceId("Param Number Of Cows Milked In Hour")));
      params.add(systemParamsMap.get(Utils.getInstanceId("Param Number Of Milking Sessions")));
      params.add(systemParamsMap.get(Utils.getInstanceId("Param Length Of One Cleaning Cycle (hours)")));
    }
    return params;
  }

  @Override
  public List<QuotationStyle> getSystemStyles(final String systemInstanceName) {
    final Long systemId = Utils.getInstanceId(systemInstanceName);
    return styleDao.getStylesForSystem(systemId);
  }

  @Override
  public List<QuotationType> getSystemTypes(final QuotationStyle style) {
    return typeDao.getTypesForStyle(style);
  }

  @Override
  public List<Model> getSystemModels(final QuotationType type) {
    return modelDao.getModelsForType(type);
  }

  @Override
  public Param getSystemParam(final String key) {
    // Reads from the application-wide cache, not the database, and returns null when the key's
    // instance id is not in the cached map.
    final ParamsFactoryBean paramsFactoryBean =
        ApplicationCache.getInstance().getCacheBean(ParamsFactoryBean.class);

    return paramsFactoryBean.getSystemParams().get(Utils.getInstanceId(key));
  }

  @Override
  public List<Component> getComponents(final AssetModel asset) {
    // Besides loading, this method sets a cartridge flag on the loaded components for some
    // subsystems, so the returned entities are modified in place.
    List<Component> componentsForSubsystem = componentDao.getComponentsForSubsystem(asset);
    LOGGER.debug("Components' list for asset {} was loaded. {} component(s) found", asset,
        componentsForSubsystem.size());
    Long subsystemId = asset.getSubsystem().getId();
    // Only claw and shell subsystems get the cartridge check; components of other subsystems keep
    // whatever useCartridges value they were loaded with.
    if (Utils.isInstanceKeyFound("Subsystem Claw", subsystemId)
        || Utils.isInstanceKeyFound("Subsystem Shell", subsystemId)) {
      // ConsumableService is looked up from the application context on each call rather than
      // injected as a field.
      ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
      for (Component component : componentsForSubsystem) {
        List<ConsumableComponentCompatibility> cartridgeToClawCompatibilities =
            consumableService.getCartridgeCompatibilitiesForComponent(component.getId(),
                asset.getGroup().getId());
        // A component uses cartridges when at least one cartridge compatibility exists for it
        // within the asset's group; finding none sets the flag to false.
        boolean useCartridges = !CollectionUtils.isEmpty(cartridgeToClawCompatibilities);
        component.setUseCartridges(useCartridges);
      }
    }
    return componentsForSubsystem;
  }

  @Override
  public void saveFavorite(final AssetItem assetItem) throws ServiceException {
    // Dispatches on the runtime type; an item that is neither a Component nor a Consumable is
    // ignored without error.
    if (assetItem instanceof Component) {
      saveFavorite((Component) assetItem);
    } else if (assetItem instanceof Consumable) {
      saveFavorite((Consumable) assetItem);
    }
  }

  @Transactional(timeout = 1800, rollbackFor = { ServiceException.class })
  @Override
  public void saveFavorite(final Component component) throws ServiceException {
    try {
      componentDao.updateFavorite(component);
      LOGGER.debug("Component with id {} was updated", component.getComponentId());
    } catch (final Exception ex) {
      LOGGER.error("Exception while updating component {} {}", component, ex.getMessage());
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  @Transactional(timeout = 1800, rollbackFor = { ServiceException.class })
  @Override
  public void saveFavorite(final Consumable consumable) throws ServiceException {
    try {
      consumableDao.updateFavorite(consumable);
      LOGGER.debug("Consumable with id {} was updated", consumable.getConsumableId());
    } catch (final Exception ex) {
      LOGGER.error("Exception while updating consumable {} {}", consumable, ex.getMessage());
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  @Override
  public List<Sfc> getSfcs(final Component component) {
    final List<Sfc> sfcs = sfcDao.getSfcsForComponentInQuotation(component);
    LOGGER.debug("Sfcs' list for component {} in quotation was obtained. {} sfc(s) found",
        component.getName(), sfcs.size());
    return sfcs;
  }

  @Override
  public void reloadQuotationDetails(final Quotation quotation) {
    quotationDao.reloadQuotationDetails(quotation);
    LOGGER.debug("Changes made by user on tabs Subsystems and Parts were cancelled");
  }

  @Override
  public List<VisitType> getAllowedVisitTypes(final String systemInstanceName) {
    final Long systemId = Utils.getInstanceId(systemInstanceName);
    List<VisitType> visitTypes = visitTypeDao.getAllowedVisitTypes(systemId);
    LOGGER.debug("Allowed visit types' list was obtained. {} value(s) found", visitTypes.size());
    return visitTypes;
  }

  @Override
  public List<VisitType> getAllowedVisitTypes(final String systemInstanceName, final Integer startFrequency,
      final Long frequencyUnitId) {
    final Long systemId = Utils.getInstanceId(systemInstanceName);
    List<VisitType> visitTypes = visitTypeDao.getAllowedVisitTypes(systemId, startFrequency, frequencyUnitId);
    LOGGER.debug("Allowed visit types' list was obtained. {} value(s) found", visitTypes.size());
    return visitTypes;
  }

  @Override
  public List<VisitType> getVisitTypes() {
    final List<VisitType> visitTypes = visitTypeDao.getAllRecords();
    LOGGER.debug("Visit types' list was obtained. {} value(s) found", visitTypes.size());
    return visitTypes;
  }

  /**
   * Returns the visit types of the given system.
   * 
   * @param systemId the id of the quotation system
   */
  @Override
  public List<VisitType> getVisitTypes(Long systemId) {
    final List<VisitType> visitTypes = visitTypeDao.getAllVisitTypes(systemId);
    LOGGER.debug("Visit types' list was obtained. {} value(s) found", visitTypes.size());
    return visitTypes;
  }



  /**
   * Returns the visit types of the given system and model.
   * 
   * @param systemId the id of the quotation system
   * @param modelId the id of the model
   */
  @Override
  public List<VisitType> getVisitTypes(Long systemId, Long modelId) {
    final List<VisitType> visitTypes = visitTypeDao.getAllVisitTypes(systemId, modelId);
    LOGGER.debug("Visit types' list was obtained. {} value(s) found", visitTypes.size());
    return visitTypes;
  }

  @Override
  public List<ServiceType> getServiceTypes() {
    final List<ServiceType> serviceTypes = serviceTypeDao.getAllRecords();
    LOGGER.debug("Service types' list was obtained. {} value(s) found", serviceTypes.size());
    return serviceTypes;
  }

  // This and the simple DAO forwards that follow have no @Transactional of their own; they only
  // convert any DAO exception into a ServiceException.
  @Override
  public void deleteAllRecords() throws ServiceException {
    LOGGER.debug("deleteAllRecords()");
    try {
      quotationDao.deleteAllRecords();
    } catch (final Exception exc) {
      throw ExceptionFactory.createServiceException(exc);
    }
  }

  @Override
  public void deleteQuotations(final Long customerId) throws ServiceException {
    LOGGER.debug("deleteQuotations({})", customerId);
    try {
      quotationDao.deleteByCustomer(customerId);
    } catch (final Exception exc) {
      throw ExceptionFactory.createServiceException(exc);
    }
  }

  @Override
  public void create(final Quotation record) throws ServiceException {
    LOGGER.debug("create({})", record);
    try {
      // Inserts the record as given, without the site, defaults and user stamps that addNew
      // applies; the record goes to the exception factory as context on failure.
      quotationDao.insertQuotationItself(record);
    } catch (final Exception e) {
      throw ExceptionFactory.createServiceException(e, record);
    }
  }

  @Transactional(timeout = 1800, rollbackFor = { ServiceException.class })
  @Override
  public void remove(final Quotation quotation) throws ServiceException {
    // Removal is a soft delete: the quotation is marked inactive and stamped with the current time
    // and user, then saved with the full update.
    quotation.setQuotationActive(false);
    final long updated = System.currentTimeMillis();
    quotation.setUpdated(new Timestamp(updated));
    quotation.setUpdatedBy(UserSession.getInstance().getActiveUser().getUsername());

    try {
      quotationDao.update(quotation);
      LOGGER.debug("Quotation with id {} was inactivated", quotation.getId());
    } catch (final Exception ex) {
      LOGGER.error("Exception while inactivating quotation {} {}", quotation, ex.getMessage());
      throw ExceptionFactory.createServiceException(ex, quotation);
    }
  }

  @Override
  public void moveQuotationsToFarm(final Barn barn, final Farm farm) throws ServiceException {
    try {
      quotationDao.moveQuotationsToFarm(barn, farm);
    } catch (final Exception ex) {
      LOGGER.error("Exception while moving quotations to {} : {}", farm, ex.getMessage());
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  @Override
  public void moveQuotationsToCustomer(final Farm farm, final Customer customer)
      throws ServiceException {
    try {
      quotationDao.moveQuotationsToCustomer(farm, customer);
    } catch (final Exception ex) {
      LOGGER.error("Exception while moving quotations to {} : {}", customer, ex.getMessage());
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  @Override
  public void update(final Quotation record) throws ServiceException {
    // Uses the DAO's quotation-only update and sets no updated time or user, unlike updateWithTeam
    // and remove.
    try {
      quotationDao.updateQuotationItself(record);
    } catch (final Exception e) {
      throw ExceptionFactory.createServiceException(e, record);
    }
  }

  @Override
  public void updateTransferId(final Long transferId, final Long id) throws ServiceException {
    LOGGER.debug("updateTransferId({}, {})", transferId, id);
    try {
      quotationDao.updateTransferId(transferId, id);
    } catch (final Exception e) {
      throw ExceptionFactory.createServiceException(e, transferId);
    }
  }

  @Override
  public void updateSystemReferenceNumber(final Long quotationId,
      final String systemReferenceNumber) throws ServiceException {
    try {
      quotationDao.updateSystemReferenceNumber(quotationId, systemReferenceNumber);
    } catch (final Exception exc) {
      // Only the quotation id is put into the context text; the reference number is left out.
      final String argumentsInfo =
          new StringBuilder("quotationId = ").append(quotationId.toString()).append("\n").toString();
      throw ExceptionFactory.createServiceException(exc, argumentsInfo);
    }
  }

  @Transactional(timeout = 1800, rollbackFor = { ServiceException.class })
  @Override
  public void updateWithTeam(final Quotation quotation) throws ServiceException {
    try {
      // Stamping is inside the try, so a failure while reading the active user is also wrapped as
      // a ServiceException and triggers the rollback.
      long updated = System.currentTimeMillis();
      quotation.setUpdated(new Timestamp(updated));
      quotation.setUpdatedBy(UserSession.getInstance().getActiveUser().getUsername());
      LOGGER.debug("--- Quotation update ---");
      LOGGER.debug("{}", quotation);

      quotationDao.update(quotation);
      LOGGER.debug("Quotation with id {} was updated", quotation.getId());
    } catch (final Exception ex) {
      throw ExceptionFactory.createServiceException(ex, quotation);
    }
  }

  @Override
  public QuotationMetaData getMetaData() {
    return metaData;
  }

  @Override
  public void adjustSequence() {
    // Recreates the quotations sequence through the database DAO, passing the fixed value
    // 1000000000L.
    databaseDao.recreateSequence(SequenceEnum.QUOTATIONS.getSequenceName(), 1000000000L);
  }

  @Override
  public List<Quotation> getAllUngroupedCustomerQuotations(Customer customer) {
    return quotationDao.findAllUngroupedCustomerQuotations(customer, metaData);
  }

  // Gathers the given quotations plus the renewal quotations found for those that carry a renewal
  // contract id, and for the model itself if it carries one, moves them under the model's
  // customer, farm and barn, then puts them into one group. Example: given A with a renewal id and
  // B without, and a model M with neither a renewal id nor a group, the keys become the renewals
  // found for A, then A and B; these are re-parented, a group G is inserted for M's customer, M's
  // id is appended, and all of them are assigned to G.
  @Override
  public QuotationSystemGroup groupQuotations(final QuotationModel quotation, final List<Quotation> quotations)
      throws ServiceException {
    List<Long> originalQuotationIds = getOriginalQuotationIds(quotations);
    if (quotation.getRenewalContractQuotationId() != null) {
      originalQuotationIds.add(quotation.getId());
    }
    Customer customer = quotation.getCustomer();
    List<Quotation> groupableQuotations = getGroupableQuotations(customer, originalQuotationIds);
    groupableQuotations.addAll(quotations);
    List<Long> primaryKeys = getPrimaryKeys(groupableQuotations);
    // Re-parenting runs before the model's id is appended, so the model is only moved if it was
    // among the given quotations; this call and the group insert sit outside the try, so their
    // exceptions propagate unwrapped.
    quotationDao.switchQuotationParent(customer, quotation.getFarm(), quotation.getBarn(), primaryKeys);
    QuotationSystemGroup quotationSystemGroup;
    // A model without a group gets a new group owned by its customer and is itself added to the
    // keys; when the model already has a group, that group is reused and the model's id is not
    // added.
    if (quotation.getQuotationSystemGroup() == null) {
      quotationSystemGroup = new QuotationSystemGroup();
      quotationSystemGroup.setCustomerId(customer.getId());
      quotationSystemGroupDao.insert(quotationSystemGroup);
      primaryKeys.add(quotation.getId());
    } else {
      quotationSystemGroup = quotation.getQuotationSystemGroup();
    }
    try {
      quotationDao.changeQuotationSystemGroup(quotationSystemGroup, primaryKeys);
      return quotationSystemGroup;
    } catch (final Exception ex) {
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  // Keeps input order and duplicates, so a quotation that is both a found renewal and in the given
  // list appears twice.
  private List<Long> getPrimaryKeys(final List<Quotation> groupableQuotations) {
    List<Long> primaryKeys = new ArrayList<>();
    for (final Quotation quotation : groupableQuotations) {
      primaryKeys.add(quotation.getId());
    }
    return primaryKeys;
  }

  @Override
  public void ungroupQuotation(QuotationModel quotation) throws ServiceException {
    // The model's own id is always detached; when the model carries a renewal contract id, the
    // renewal quotations found for it are detached as well.
    List<Long> primaryKeys = new ArrayList<>();
    primaryKeys.add(quotation.getId());
    List<Quotation> ungroupableQuotations = getUngroupableQuotations(quotation);
    if (!ungroupableQuotations.isEmpty()) {
      ungroupableQuotations.forEach(renewalQuotation -> primaryKeys.add(renewalQuotation.getId()));
    }

    try {
      quotationDao.changeQuotationSystemGroup(null, primaryKeys);
      // The group is deleted only after its members have been set to no group; it is the group the
      // model references.
      quotationSystemGroupDao.safeDelete(quotation.getQuotationSystemGroup());
    } catch (final Exception ex) {
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  @Override
  public void groupQuotation(QuotationModel quotation) throws ServiceException {
    QuotationSystemGroup quotationSystemGroup = quotation.getQuotationSystemGroup();
    // Only re-attaches the model itself to the group it already references; for a model without a
    // group nothing is written.
    if (quotationSystemGroup != null) {
      try {
        List<Long> primaryKeys = new ArrayList<>();
        primaryKeys.add(quotation.getId());
        quotationDao.changeQuotationSystemGroup(quotationSystemGroup, primaryKeys);
      } catch (final Exception ex) {
        throw ExceptionFactory.createServiceException(ex);
      }
    }
  }

  @Override
  public void disbandQuotationGroup(final QuotationSystemGroup quotationSystemGroup) throws ServiceException {
    try {
      // Members are cleared from the group first, then the group itself is deleted.
      quotationDao.removeQuotationsFromQuotationSystemGroup(quotationSystemGroup);
      quotationSystemGroupDao.safeDelete(quotationSystemGroup);
    } catch (final Exception ex) {
      throw ExceptionFactory.createServiceException(ex);
    }
  }

  @Override
  public List<Quotation> getCustomerQuotations(Customer customer, QuotationSystemGroup quotationSystemGroup) {
    return quotationDao.fetchCustomerQuotations(customer, quotationSystemGroup, metaData, false);
  }

  @Override
  public List<Quotation> getCustomerOldQuotations(final Customer customer) {
    return quotationDao.fetchCustomerOldQuotations(customer);
  }

  @Override
  public List<Quotation> getFarmQuotations(Farm farm, QuotationSystemGroup quotationSystemGroup) {
    return quotationDao.fetchFarmQuotations(farm, quotationSystemGroup, metaData);
  }

  @Override
  public List<Quotation> getBarnQuotations(Barn barn, QuotationSystemGroup quotationSystemGroup) {
    return quotationDao.fetchBarnQuotations(barn, quotationSystemGroup, metaData);
  }

  @Override
  public List<QuotationSystemGroup> getCustomerQuotationSystemGroups(Customer customer) {
    return quotationDao.fetchCustomerQuotationSystemGroups(customer);
  }

  @Override
  public List<QuotationSystemGroup> getFarmQuotationSystemGroups(Farm farm) {
    return quotationDao.fetchFarmQuotationSystemGroups(farm);
  }

  @Override
  public List<QuotationSystemGroup> getBarnQuotationSystemGroups(Barn barn) {
    return quotationDao.fetchBarnQuotationSystemGroups(barn);
  }

  /**
   * Finds the default value for a new milking quotation.
   * 
   * @return the id of the default milking support contract type, or null if there is none
   */
  private Long findDefaultMilkingSupportContractType() {
    final MilkingSupportContractType defaultMilkingSupportContractType = milkingSupportContractTypeService.getDefaultMilkingSupportContractType();
    if (defaultMilkingSupportContractType != null) {
      return defaultMilkingSupportContractType.getId();
    }
    return null;
  }

  @Override
  public void updateQuotationSapResponse(Quotation record) throws ServiceException {
    try {
      quotationDao.updateQuotationSAPResponse(record);
    } catch (final Exception e) {
      throw ExceptionFactory.createServiceException(e, record);
    }
  }

  @Override
  public List<Quotation> getRenewalQuotationsByOriginalQuotations(Customer customer, List<Long> originalQuotationIds) {
    return quotationDao.findRenewalQuotationsByOriginalQuotations(customer, originalQuotationIds, metaData);
  }

  @Override
  public List<AbstractQuotationModel> getRenewalQuotationModelsByOrigin(Customer customer, Long originalQuotationId) {
    // Loads every customer quotation with a null group and the flag set to true, keeps those that
    // are the given original or point to it, and builds a system-specific model for each; a
    // quotation of any system other than the three known ones makes the whole call throw.
    return quotationDao.fetchCustomerQuotations(customer, null, metaData, true).stream()
        .filter(quotation -> isOriginalAndRenewalQuotation(quotation, originalQuotationId))
        .map(this::buildQuotationModel)
        .collect(Collectors.toList());
  }

  private boolean isOriginalAndRenewalQuotation(Quotation quotation, Long originalQuotationId) {
    Long existingOriginalQuotationId = quotation.getOriginalContractQuotationId();
    // Example with original id 7: a quotation with id 7 and no original id matches, one with id 9
    // and original id 7 matches, and one with id 7 but original id 3 does not.
    return (existingOriginalQuotationId == null && Objects.equals(quotation.getId(), originalQuotationId))
        || (existingOriginalQuotationId != null && Objects.equals(existingOriginalQuotationId, originalQuotationId));
  }

  private AbstractQuotationModel buildQuotationModel(Quotation quotation) {
    // The system id is mapped back to its instance name, which must be one of the three names
    // addNew accepts, otherwise IllegalStateException is thrown.
    String systemInstanceName = Utils.getSystemInstanceName(quotation.getSystem().getSystemId());
    switch (systemInstanceName) {
      case "System Milking":
        return QuotationBuilder.create().withSystemInstanceName(systemInstanceName)
            .withQuotation(quotation).buildMilking();
      case "System Feeding":
        return QuotationBuilder.create().withSystemInstanceName(systemInstanceName)
            .withQuotation(quotation).buildFeeding();
      case "System Cooling":
        return QuotationBuilder.create().withSystemInstanceName(systemInstanceName)
            .withQuotation(quotation).buildCooling();
      default:
        throw new IllegalStateException("Invalid system!");
    }
  }

  @Override
  public List<ModelAnimalType> getModelAnimalTypesByModelId(Long modelId) {
    return modelAnimalTypeDao.findByModelId(modelId);
  }

  @Override
  public List<StyleAnimalType> getStyleAnimalTypesByStyleId(Long styleId) {
    return styleAnimalTypeDao.findByStyleId(styleId);
  }

  @Override
  public List<TypeAnimalType> getTypeAnimalTypesByStyleId(Long typeId) {
    // The argument is used as a type id in the lookup.
    return typeAnimalTypeDao.findByTypeId(typeId);
  }

  @Override
  public List<Quotation> getAllQuotationsByCustomer(Customer customer) {
    // This overload passes no metadata to the DAO, unlike the other customer fetches.
    return quotationDao.fetchCustomerQuotations(customer);
  }

  @Override
  public List<Quotation> getQuotations(QuotationSystemGroup quotationSystemGroup) {
    return quotationDao.fetchQuotations(quotationSystemGroup);
  }

  @Override
  public Long getQuotationTransferIdById(Long quotationId) throws ServiceException {
    // Throws a ServiceException both when no quotation has that id and when the quotation has no
    // transfer id, because Optional.map turns a null transfer id into an empty result.
    return Optional.ofNullable(quotationDao.fetchQuotation(quotationId))
        .map(Quotation::getTransferId)
        .orElseThrow(() -> ExceptionFactory.createServiceException("Transfer Id not found by quotation Id " + quotationId));
  }

  // Returns, in input order, the ids of the given quotations that have a non-null renewal contract
  // id; groupQuotations passes them on as the original ids for the renewal lookup.
  private List<Long> getOriginalQuotationIds(List<Quotation> quotations) {
    return quotations.stream()
        .filter(quotation -> quotation.getRenewalContractQuotationId() != null)
        .map(SyncEntity::getId)
        .collect(Collectors.toList());
  }

  private List<Quotation> getGroupableQuotations(Customer customer, List<Long> originalQuotationIds) {
    // Skips the DAO when there are no ids and returns a new mutable list, which groupQuotations
    // then extends with addAll.
    if (!originalQuotationIds.isEmpty()) {
      return getRenewalQuotationsByOriginalQuotations(customer, originalQuotationIds);
    }
    return new ArrayList<>();
  }

  private List<Quotation> getUngroupableQuotations(QuotationModel quotation) {
    // Looks up renewals only when the model has a renewal contract id, using the model's own id as
    // the single original id; otherwise an empty list is returned.
    if (quotation.getRenewalContractQuotationId() != null) {
      List<Long> originalQuotationIds = Collections.singletonList(quotation.getId());
      return getRenewalQuotationsByOriginalQuotations(quotation.getCustomer(), originalQuotationIds);
    }
    return new ArrayList<>();
  }

}
