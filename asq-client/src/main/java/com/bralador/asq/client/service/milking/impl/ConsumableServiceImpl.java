/*
 * A Spring service that serves consumables, detergents, liners, tubes, filters, cartridges,
 * application methods and compatibility data to the milking client, mostly by handing back what
 * the DAOs return. Consumable types are resolved from an instance name through Utils.getInstanceId
 * and then looked up in the ConsumableTypeFactoryBean map held by ApplicationCache. Each detergent
 * list method reads from the DAO and then fills every detergent's dilution rates in place from one
 * full read of the dilution rate table. For a quotation, detergents are reduced to detergent ids
 * in stages: an optional animal type check, then their application methods, then model or
 * component compatibility, then only active methods. The compatibility map methods group DAO rows
 * into sets keyed by one side of each pair.
 */
package com.bralador.asq.client.service.milking.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.comparator.FavoritableEntityComparator;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.VmsInstanceModel;
import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.DetergentComponentCompatibilityService;
import com.bralador.asq.client.service.milking.DetergentModelCompatibilityService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ConsumableEntityTypeFactoryBean;
import com.bralador.asq.database.cache.ConsumableTypeFactoryBean;
import com.bralador.asq.database.dao.AppmethodDao;
import com.bralador.asq.database.dao.CartridgeDao;
import com.bralador.asq.database.dao.ConsumableAnimalTypeDao;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.ConsumableTypeDao;
import com.bralador.asq.database.dao.DetergentDao;
import com.bralador.asq.database.dao.DetergentDilutionRateDao;
import com.bralador.asq.database.dao.FilterDao;
import com.bralador.asq.database.dao.LinerDao;
import com.bralador.asq.database.dao.TowelDao;
import com.bralador.asq.database.dao.TubeDao;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableAnimalType;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.ConsumableTypeToGroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DetergentComponentCompatibility;
import com.bralador.asq.database.entities.DetergentDilutionRate;
import com.bralador.asq.database.entities.DetergentModelCompatibility;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.database.entities.TwoIdHolder;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * The beans named in DependsOn are created before this service.
 */
@Service("consumableService")
@DependsOn({"appmethodDao","consumableDao", "consumableTypeDao", "detergentDao", "linerDao", "tubeDao", "filterDao",
      "towelDao", "detergentDilutionRateDao", "cartridgeDao", "detergentModelCompatibilityService",
      "detergentComponentCompatibilityService" })
public class ConsumableServiceImpl implements ConsumableService {

   private static final Logger LOGGER = LoggerFactory.getLogger(ConsumableServiceImpl.class);

   @Autowired
   private AppmethodDao appmethodDao;

   @Autowired
   private ConsumableDao consumableDao;

   // Used only by initAnimalCompatibleForDetergents, which reads the animal types of one
   // consumable id at a time.
   @Autowired
   private ConsumableAnimalTypeDao consumableAnimalTypeDao;

   @Autowired
   private ConsumableTypeDao consumableTypeDao;

   @Autowired
   private DetergentDao detergentDao;

   @Autowired
   private LinerDao linerDao;

   @Autowired
   private TubeDao tubeDao;

   @Autowired
   private FilterDao filterDao;

   @Autowired
   private TowelDao towelDao;

   // Read in full by fillDetergentDilutionRates each time a detergent list is built.
   @Autowired
   private DetergentDilutionRateDao detergentDilutionRateDao;

   @Autowired
   private CartridgeDao cartridgeDao;

   // Supplies the model compatibility rows that filteredByCompatibility uses for quotations that
   // are not voluntary.
   @Autowired
   private DetergentModelCompatibilityService modelCompatibilityService;

   // Supplies the component compatibility rows that filteredByCompatibility uses for voluntary
   // quotations, matched against the quotation's VMS instances.
   @Autowired
   private DetergentComponentCompatibilityService componentCompatibilityService;

   // Any exception from the DAO is rethrown as a ServiceException built by ExceptionFactory, with
   // the record passed as context.
   @Override
   public void create(Consumable record) throws ServiceException {
      LOGGER.debug("create({})", record);
      try {
         consumableDao.insert(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   @Override
   public void update(Consumable record) throws ServiceException {
      LOGGER.debug("update({})", record);
      try {
         consumableDao.update(record);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, record);
      }
   }

   // The id is passed to ExceptionFactory along with the cause, so a failed lookup reports which
   // id was asked for.
   @Override
   public Consumable getConsumable(Long id) throws ServiceException {
      LOGGER.debug("getConsumable({})", id);
      try {
         return consumableDao.findById(id);
      } catch (final Exception e) {
         throw ExceptionFactory.createServiceException(e, id);
      }
   }

   // Unlike the wrapped getters, DAO exceptions here are not converted to ServiceException, and
   // the list must be non-null because its size is logged.
   @Override
   public List<ConsumableType> getConsumableTypes() {
      List<ConsumableType> types = consumableTypeDao.getAllRecords();
      LOGGER.debug("Consumable types' list was obtained. {} Consumable type(s) found", types.size());
      return types;
   }

   // A failure is wrapped without the article as context, so the ServiceException does not carry
   // the article searched for.
   @Override
   public Long getConsumableId(String article) throws ServiceException {
      LOGGER.debug("getConsumableId({})", article);
      try {
         return consumableDao.getConsumableId(article);
      } catch (final Exception e) {
         throw ExceptionFactory.createServiceException(e);
      }
   }

   @Override
   public List<Consumable> getConsumableIds() throws ServiceException {
      LOGGER.debug("getConsumableIds()");
      try {
         return consumableDao.getConsumableIds();
      } catch (final Exception e) {
         throw ExceptionFactory.createServiceException(e);
      }
   }

   // Runs the same query as getConsumableIds, but converts each id to an int through
   // NumericUtils.getInt and keeps it in a HashSet. Repeated ids collapse into one entry and the
   // query order is lost.
   @Override
   public Set<Integer> getAllConsumableIds() throws ServiceException {
      LOGGER.debug("getAllConsumableIds()");
      Set<Integer> ids = new HashSet<>();
      try {
         for (Consumable consumable : consumableDao.getConsumableIds()) {
            ids.add(NumericUtils.getInt(consumable.getConsumableId()));
         }
         return ids;
      } catch (final Exception e) {
         throw ExceptionFactory.createServiceException(e);
      }
   }

   @Override
   public List<Consumable> getConsumables() throws ServiceException {
      LOGGER.debug("getConsumables()");
      try {
         return consumableDao.getAllRecords();
      } catch (final Exception e) {
         throw ExceptionFactory.createServiceException(e);
      }
   }

   // Uses the DAO's oil query directly and does not fill dilution rates, unlike the detergent
   // getters.
   @Override
   public List<Consumable> getOils() {
      List<Consumable> oils = consumableDao.getOils();
      LOGGER.debug("Consumables' list for Vacuum Pump subsystem was obtained. {} consumables(s) found", oils.size());
      return oils;
   }

   @Override
   public void saveFavouriteMark(final Consumable consumable) {
      try {
         LOGGER.debug("Consumable with id {} was updated", consumable.getConsumableId());
      } catch (Exception ex) {
         LOGGER.error("Exception while updating consumable {} {}", consumable, ex.getMessage());
         LOGGER.debug(ex.getMessage(), ex);
      }
   }

   // Turns the instance name into an id through Utils.getInstanceId, then reads the cached map.
   // Where no type is cached for that id the lookup yields null, which getPreDetergents and the
   // other dipping getters test for.
   @Override
   public ConsumableType getConsumableType(String consumableTypeInstanceName) {
      ConsumableTypeFactoryBean consumableTypeFactoryBean =
            ApplicationCache.getInstance().getCacheBean(ConsumableTypeFactoryBean.class);
      Long typeId = Utils.getInstanceId(consumableTypeInstanceName);
      return consumableTypeFactoryBean.getConsumableTypeMap().get(typeId);
   }

   // Same cache lookup as the String overload, but the caller already has the id, so no name
   // translation is done.
   @Override
   public ConsumableType getConsumableType(Long consumableTypeId) {
      ConsumableTypeFactoryBean consumableTypeFactoryBean =
            ApplicationCache.getInstance().getCacheBean(ConsumableTypeFactoryBean.class);
      return consumableTypeFactoryBean.getConsumableTypeMap().get(consumableTypeId);
   }

   // Resolves through the separate ConsumableEntityTypeFactoryBean cache, not the consumable type
   // cache.
   @Override
   public ConsumableEntityType getConsumableEntityType(String consumableEntityTypeInstanceName) {
      ConsumableEntityTypeFactoryBean consumableEntityTypeFactoryBean =
            ApplicationCache.getInstance().getCacheBean(ConsumableEntityTypeFactoryBean.class);
      Long typeId = Utils.getInstanceId(consumableEntityTypeInstanceName);
      return consumableEntityTypeFactoryBean.getConsumableEntityTypeMap().get(typeId);
   }

   // This getter and each named type getter below pass a fixed instance name to
   // getConsumableType(String), so the type they return depends on what the cache holds for that
   // name.
   @Override
   public ConsumableType getPreDippingType() {
      return getConsumableType("Consumable Type Pre-dipping");
   }

   @Override
   public ConsumableType getPostDippingType() {
      return getConsumableType("Consumable Type Post-dipping");
   }

   @Override
   public ConsumableType getPrePostDippingType() {
      // Consumable Type compatible with both pre-dipping and post-dipping
      return getConsumableType("Consumable Type Pre-post-dipping");
   }

   @Override
   public ConsumableType getShortMilkTube() {
      return getConsumableType("Consumable Type Short Milk Tube");
   }

   // If no pre-post-dipping type resolves, only pre-dipping detergents are read; otherwise both
   // types are queried together, so a detergent usable before and after milking shows up as a
   // pre-dipping choice too. The dilution rates are then set on the detergents that are returned.
   @Override
   public List<Detergent> getPreDetergents() {
      ConsumableType preDipping = getPreDippingType();
      ConsumableType prePostDipping = getPrePostDippingType();
      List<Detergent> detergents;
      if (prePostDipping == null) {
         detergents = detergentDao.getDetergentsForType(preDipping);
         LOGGER.debug("Detergents' list of pre-dipping type was obtained. {} detergent(s) found", detergents.size());
      } else {
         detergents = detergentDao.getDetergentsForTypes(preDipping, prePostDipping);
         LOGGER.debug("Detergents' list of pre-dipping type was obtained. {} detergent(s) found", detergents.size());
      }
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   // Mirrors getPreDetergents with the post-dipping type, including the pre-post-dipping type only
   // when it resolves.
   @Override
   public List<Detergent> getPostDetergents() {
      ConsumableType postDipping = getPostDippingType();
      ConsumableType prePostDipping = getPrePostDippingType();
      List<Detergent> detergents;
      if (prePostDipping == null) {
         detergents = detergentDao.getDetergentsForType(postDipping);
         LOGGER.debug("Detergents' list of post-dipping type was obtained. {} detergent(s) found", detergents.size());
      } else {
         detergents = detergentDao.getDetergentsForTypes(postDipping, prePostDipping);
         LOGGER.debug("Detergents' list of post-dipping type was obtained. {} detergent(s) found", detergents.size());
      }
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   // Adds an application method filter to the pre-dipping query. The two DAO methods take their
   // arguments in different orders: type first for one type, method first with a type list.
   @Override
   public List<Detergent> getPreDetergentsForAppmethod(Appmethod method) {
      ConsumableType preDipping = getPreDippingType();
      ConsumableType prePostDipping = getPrePostDippingType();
      List<Detergent> detergents;
      if (prePostDipping == null) {
         detergents = detergentDao.getDetergentsForTypeAndAppmethod(preDipping, method);
         LOGGER.debug("Detergents' list of compatible pre-dipping type was obtained. {} detergent(s) found",
               detergents.size());
      } else {
         detergents = detergentDao.getDetergentsForAppmethodAndTypes(method, preDipping, prePostDipping);
         LOGGER.debug("Detergents' list of compatible pre-dipping type was obtained. {} detergent(s) found",
               detergents.size());
      }
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   // Post-dipping twin of getPreDetergentsForAppmethod, with the same null test on the
   // pre-post-dipping type.
   @Override
   public List<Detergent> getPostDetergentsForAppmethod(Appmethod method) {
      ConsumableType postDipping = getPostDippingType();
      ConsumableType prePostDipping = getPrePostDippingType();
      List<Detergent> detergents;
      if (prePostDipping == null) {
         detergents = detergentDao.getDetergentsForTypeAndAppmethod(postDipping, method);
         LOGGER.debug("Detergents' list of compatible post-dipping type was obtained. {} detergent(s) found",
               detergents.size());
      } else {
         detergents = detergentDao.getDetergentsForAppmethodAndTypes(method, postDipping, prePostDipping);
         LOGGER.debug("Detergents' list of compatible post-dipping type was obtained. {} detergent(s) found",
               detergents.size());
      }
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   @Override
   public ConsumableType getVacuumPumpOilType() {
      return getConsumableType("Consumable Type Vacuum Pump Oil");
   }

   @Override
   public ConsumableType getLinerType() {
      return getConsumableType("Consumable Type Liner");
   }

   @Override
   public ConsumableType getAlkalineType() {
      return getConsumableType("Consumable Type Alkaline");
   }

   @Override
   public ConsumableType getAcidType() {
      return getConsumableType("Consumable Type Acid");
   }

   @Override
   public ConsumableType getSanitizerType() {
      return getConsumableType("Consumable Type Sanitizer");
   }

   // Alkalines, acids and sanitizers each use one type only, with no pre-post fallback, and get
   // their dilution rates filled.
   @Override
   public List<Detergent> getAlkalines() {
      ConsumableType alkaline = getAlkalineType();
      List<Detergent> detergents = detergentDao.getDetergentsForType(alkaline);
      LOGGER.debug("Detergents' list of alkaline type was obtained. {} detergent(s) found", detergents.size());
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   @Override
   public List<Detergent> getAcids() {
      ConsumableType acid = getAcidType();
      List<Detergent> detergents = detergentDao.getDetergentsForType(acid);
      LOGGER.debug("Detergents' list of acid type was obtained. {} detergent(s) found", detergents.size());
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   @Override
   public List<Detergent> getSanitizers() {
      ConsumableType sanitizer = getSanitizerType();
      List<Detergent> detergents = detergentDao.getDetergentsForType(sanitizer);
      LOGGER.debug("Detergents' list of sanitizer type was obtained. {} detergent(s) found", detergents.size());
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   // Passes straight through to the DAO; only the count is logged.
   @Override
   public List<Appmethod> getAppMethods(ApplicationMethodTypeEnum applicationMethodType) {
      List<Appmethod> appMethods = appmethodDao.getAppMethods(applicationMethodType);
      LOGGER.debug("Appmethods' list of {} type was obtained. {} method(s) found", applicationMethodType,
            appMethods.size());
      return appMethods;
   }

   @Override
   public List<QuotationDetergentApplicationMethod> getApplicationMethodsForDetergent(
         ApplicationMethodTypeEnum applicationMethodType, Detergent detergent) {
      List<QuotationDetergentApplicationMethod> applicationMethods =
            appmethodDao.getAppMethodsForDetergent(applicationMethodType, detergent);
      LOGGER.debug("{} applicationMethods list compatible for {} was obtained. {} method(s) found",
            applicationMethodType, detergent, applicationMethods.size());
      return applicationMethods;
   }

   // Detergents are reduced to ids through getDetergentIds. An empty id list skips the DAO and
   // returns a new empty list. Example: detergents with ids 4 and 9 send [4, 9] to the DAO in one
   // call.
   @Override
   public List<QuotationDetergentApplicationMethod> getApplicationMethodsForDetergents(
         ApplicationMethodTypeEnum applicationMethodType, List<Detergent> detergents) {
      List<Long> detergentIds = getDetergentIds(detergents);
      List<QuotationDetergentApplicationMethod> applicationMethods = new ArrayList<>();
      if (!detergentIds.isEmpty()) {
         applicationMethods = appmethodDao.getAppMethodsForDetergents(applicationMethodType, detergentIds);
         LOGGER.debug("{} applicationMethods list compatible for detergents {} was obtained. {} method(s) found",
               applicationMethodType, detergentIds, applicationMethods.size());
      }
      return applicationMethods;
   }

   // For each detergent, one DAO call reads the animal type ids linked to its consumable id. The
   // detergent is kept if any of the quotation's animal types has an id in that list. Example:
   // detergent linked to animal types [1, 3] and quotation types [3] is kept; with quotation types
   // [2] it is dropped. If the quotation has no animal types, no detergent is kept.
   @Override
   public List<Detergent> initAnimalCompatibleForDetergents(final MilkingQuotation quotation,
                                                            final List<Detergent> detergents) {
      List<Detergent> animalCompatibleDetergents = new ArrayList<>();
      List<AnimalType> animalTypes = quotation.getQuotationAnimalTypes();
      for(Detergent detergent: detergents) {
         List<Long> detergentAnimalTypeIds = consumableAnimalTypeDao.findByConsumableId(detergent.getConsumableId())
                 .stream().map(ConsumableAnimalType::getAnimalTypeId).collect(Collectors.toList());
         for(AnimalType animalType: animalTypes) {
            if(detergentAnimalTypeIds.contains(animalType.getId())) {
               animalCompatibleDetergents.add(detergent);
               // Stops after the first matching animal type so a detergent is added at most once;
               // input order is kept.
               break;
            }
         }
      }
      return animalCompatibleDetergents;
   }

   // Pipeline: optional animal filter, application methods for the remaining detergents,
   // compatibility filter, active methods only, then the distinct detergent ids. Example:
   // surviving methods (d1, m1, active), (d1, m2, active), (d2, m3, inactive) give {d1}. A
   // detergent is in the set when at least one of its active methods passes the compatibility
   // filter.
   @Override
   public Set<Long> initCompatibleForDetergents(final MilkingQuotation quotation,
                                                ApplicationMethodTypeEnum applicationMethodType,
                                                final List<Detergent> detergents) {
      // When the user's country does not enforce animal compatibility, every detergent goes on, in
      // a copy of the list.
      List<Detergent> animalCompatibleDetergents = isEnforceAnimalCompatibility() ?
            initAnimalCompatibleForDetergents(quotation, detergents) : new ArrayList<>(detergents);
      // Grouping by detergent id and taking the key set removes duplicate ids; the HashSet drops
      // the LinkedHashMap's order.
      return new HashSet<>(filteredByCompatibility(quotation,
              getApplicationMethodsForDetergents(applicationMethodType, animalCompatibleDetergents))
              .stream().filter(QuotationDetergentApplicationMethod::getActive)
              .collect(Collectors.groupingBy(QuotationDetergentApplicationMethod::getDetergentId,
                      LinkedHashMap::new, Collectors.toList())).keySet());
   }

   // Reads the flag from the UserSession singleton, so it needs an active user whose country is
   // set.
   private boolean isEnforceAnimalCompatibility() {
      return UserSession.getInstance().getActiveUser().getCountry().isEnforceAnimalCompatibility();
   }

   // Voluntary quotations are checked against component compatibilities and their VMS instances,
   // others against model compatibilities and the quotation's model. If the chosen table has no
   // rows at all, every method passes and a copy of the list is returned. Example: with no model
   // compatibility rows, three methods in give the same three out.
   @Override
   public List<QuotationDetergentApplicationMethod> filteredByCompatibility(MilkingQuotation quotation,
                                                                            List<QuotationDetergentApplicationMethod> methods) {
      List<QuotationDetergentApplicationMethod> applicationMethods;
      // The isVoluntary flag alone picks which compatibility table is read.
      if (quotation.isVoluntary()) {
         List<DetergentComponentCompatibility> compatibilities = componentCompatibilityService.getAll();
         if (compatibilities.isEmpty()) {
            applicationMethods = new ArrayList<>();
            applicationMethods.addAll(methods);
         } else {
            applicationMethods = methods.stream().filter(filteredApplicationMethodForVms(quotation, compatibilities))
                                        .collect(Collectors.toList());
         }
      } else {
         List<DetergentModelCompatibility> compatibilities = modelCompatibilityService.getAll();
         if (compatibilities.isEmpty()) {
            applicationMethods = new ArrayList<>();
            applicationMethods.addAll(methods);
         } else {
            applicationMethods = methods.stream().filter(filteredApplicationMethodForCms(quotation, compatibilities))
                                        .collect(Collectors.toList());
         }
      }
      return applicationMethods;
   }

   @Override
   public List<ConsumableType> getTypesByConsumableTypeEntity(String consumableTypeEntity) {
      return consumableTypeDao.getTypesByConsumableTypeEntity(consumableTypeEntity);
   }

   // Calls the three-argument overload with linerGuide set to false.
   @Override
   public List<Liner> getLinersByConsumableType(ConsumableType consumableType, QuotationModel quotation) {
      return getLinersByConsumableType(consumableType, quotation, false);
   }

   @Override
   public List<Liner> getLinersByConsumableType(ConsumableType consumableType, QuotationModel quotation, Boolean linerGuide) {
      return linerDao.getLinersByConsumableType(consumableType, quotation, linerGuide);
   }

   // When the type's id matches the "Additional Tube" instance key, every tube is returned sorted
   // by FavoritableEntityComparator and the quotation is not used; otherwise the DAO filters by
   // type and quotation. The type must be non-null because its id is read first.
   @Override
   public List<Tube> getTubesByConsumableType(ConsumableType consumableType, QuotationModel quotation) {
      List<Tube> tubes;
      if (Utils.isInstanceKeyFound("Consumable Type Additional Tube", consumableType.getConsumableTypeId())) {
         tubes = tubeDao.getAllRecords();
         // Sorting changes the list object that the DAO returned.
         Collections.sort(tubes, new FavoritableEntityComparator());
      } else {
         tubes = tubeDao.getTubesByConsumableType(consumableType, quotation);
      }
      return tubes;
   }

   @Override
   public List<Filter> getFiltersByConsumableType(ConsumableType consumableType, QuotationModel quotation) {
      return filterDao.getFiltersByConsumableType(consumableType, quotation);
   }

   @Override
   public List<Towel> getTowels() {
      return towelDao.getAllRecords();
   }

   @Override
   public List<Liner> getLinkedLinersByConsumableType(ConsumableType consumableType, AssetModel asset) {
      return linerDao.getLinkedLinersByConsumableType(consumableType, asset);
   }

   // Uses the same Additional Tube rule as getTubesByConsumableType, with the asset taking the
   // place of the quotation.
   @Override
   public List<Tube> getLinkedTubesByConsumableType(ConsumableType consumableType, AssetModel asset) {
      List<Tube> tubes;
      if (Utils.isInstanceKeyFound("Consumable Type Additional Tube", consumableType.getConsumableTypeId())) {
         tubes = tubeDao.getAllRecords();
         Collections.sort(tubes, new FavoritableEntityComparator());
      } else {
         tubes = tubeDao.getLinkedTubesByConsumableType(consumableType, asset);
      }
      return tubes;
   }

   @Override
   public List<Filter> getLinkedFiltersByConsumableType(ConsumableType consumableType, AssetModel asset) {
      return filterDao.getLinkedFiltersByConsumableType(consumableType, asset);
   }

   // Returns the DAO's App2Det row for the detergent and application method pair; only a fixed
   // message is logged.
   @Override
   public App2Det getDefaultConsumptionValue(Detergent detergent, Appmethod appmethod) {
      App2Det app2det = detergentDao.getDefaultConsumptionValue(detergent, appmethod);
      LOGGER.debug("Default consumption's value was obtained.");
      return app2det;
   }

   @Override
   public Liner getLinerForConsumable(Consumable consumable) {
      return linerDao.getLinerForConsumable(consumable);
   }

   @Override
   public Tube getTubeForConsumable(Consumable consumable) {
      return tubeDao.getTubeForConsumable(consumable);
   }

   @Override
   public Filter getFilterForConsumable(Consumable consumable) {
      return filterDao.getFilterForConsumable(consumable);
   }

   // Groups the DAO's rows by their compatibleFrom id, adding each compatibleTo key to a set for
   // that id. Example: rows (5, A), (5, B), (7, A) give {5: {A, B}, 7: {A}}.
   @Override
   public Map<Long, Set<GroupAndSubsystemKey>> getDefinedConsumableToComponentCompatibilities() {
      LOGGER.debug("getDefinedConsumableToComponentCompatibilities");
      Map<Long, Set<GroupAndSubsystemKey>> definedCompatibilities = new HashMap<>();
      List<ConsumableTypeToGroupAndSubsystemCompatibilityHolder> definedConsumableToComponentCompatibilities = consumableDao.getDefinedConsumableToComponentCompatibilities();
      for (ConsumableTypeToGroupAndSubsystemCompatibilityHolder definedConsumableToComponentCompatibility : definedConsumableToComponentCompatibilities) {
         // The set for an id is created on its first row, so the add below always has a set to add
         // to.
         if (!definedCompatibilities.containsKey(definedConsumableToComponentCompatibility.getCompatibleFrom())) {
            definedCompatibilities.put(definedConsumableToComponentCompatibility.getCompatibleFrom(), new HashSet<>());
         }
         definedCompatibilities.get(definedConsumableToComponentCompatibility.getCompatibleFrom()).add(definedConsumableToComponentCompatibility.getCompatibleTo());
      }
      LOGGER.debug("getDefinedConsumableToComponentCompatibilities list was obtained. {} value(s) found", definedConsumableToComponentCompatibilities.size());
      LOGGER.debug("getDefinedConsumableToComponentCompatibilities map initialized. {}", definedCompatibilities);
      return definedCompatibilities;
   }

   // Each pair is stored in both directions, making the map symmetric. Example: rows (1, 2) and
   // (1, 3) give {1: {2, 3}, 2: {1}, 3: {1}}; a pair (4, 4) gives {4: {4}}.
   @Override
   public Map<Long, Set<Long>> getDefinedConsumableToConsumableCompatibilities() {
      LOGGER.debug("getDefinedConsumableToConsumableCompatibilities");
      Map<Long, Set<Long>> definedCompatibilities = new HashMap<>();
      List<TwoIdHolder> definedConsumableToConsumableCompatibilities = consumableDao.getDefinedConsumableToConsumableCompatibilities();
      for (TwoIdHolder definedConsumableToConsumableCompatibility : definedConsumableToConsumableCompatibilities) {
         if (!definedCompatibilities.containsKey(definedConsumableToConsumableCompatibility.getIdOne())) {
            definedCompatibilities.put(definedConsumableToConsumableCompatibility.getIdOne(), new HashSet<>());
         }
         definedCompatibilities.get(definedConsumableToConsumableCompatibility.getIdOne()).add(definedConsumableToConsumableCompatibility.getIdTwo());
         if (!definedCompatibilities.containsKey(definedConsumableToConsumableCompatibility.getIdTwo())) {
            definedCompatibilities.put(definedConsumableToConsumableCompatibility.getIdTwo(), new HashSet<>());
         }
         definedCompatibilities.get(definedConsumableToConsumableCompatibility.getIdTwo()).add(definedConsumableToConsumableCompatibility.getIdOne());
      }
      LOGGER.debug("getDefinedConsumableToConsumableCompatibilities list was obtained. {} value(s) found", definedConsumableToConsumableCompatibilities.size());
      LOGGER.debug("getDefinedConsumableToConsumableCompatibilities map initialized. {}", definedCompatibilities);
      return definedCompatibilities;
   }

   // Inverse of getDefinedConsumableToComponentCompatibilities, built from the same DAO query.
   // Example: rows (5, A), (5, B), (7, A) give {A: {5, 7}, B: {5}}.
   @Override
   public Map<GroupAndSubsystemKey, Set<Long>> getDefinedComponentToConsumableCompatibilities() {
      LOGGER.debug("getDefinedComponentToConsumableCompatibilities");
      Map<GroupAndSubsystemKey, Set<Long>> definedCompatibilities = new HashMap<>();
      List<ConsumableTypeToGroupAndSubsystemCompatibilityHolder> definedConsumableToComponentCompatibilities = consumableDao.getDefinedConsumableToComponentCompatibilities();
      for (ConsumableTypeToGroupAndSubsystemCompatibilityHolder definedConsumableToComponentCompatibility : definedConsumableToComponentCompatibilities) {
         if (!definedCompatibilities.containsKey(definedConsumableToComponentCompatibility.getCompatibleTo())) {
            definedCompatibilities.put(definedConsumableToComponentCompatibility.getCompatibleTo(), new HashSet<>());
         }
         definedCompatibilities.get(definedConsumableToComponentCompatibility.getCompatibleTo()).add(definedConsumableToComponentCompatibility.getCompatibleFrom());
      }
      LOGGER.debug("getDefinedComponentToConsumableCompatibilities list was obtained. {} value(s) found", definedConsumableToComponentCompatibilities.size());
      LOGGER.debug("getDefinedComponentToConsumableCompatibilities map initialized. {}", definedCompatibilities);
      return definedCompatibilities;
   }

   // The id goes into the ServiceException as context, as in getConsumable.
   @Override
   public Detergent getDetergent(Long id) throws ServiceException {
      try {
         return detergentDao.getDetergentById(id);
      } catch (Exception e) {
         throw ExceptionFactory.createServiceException(e, id);
      }
   }

   @Override
   public List<Detergent> getDetergents() {
      List<Detergent> detergents = detergentDao.getAllRecords();
      LOGGER.debug("Detergents' list was obtained. {} detergent(s) found", detergents.size());
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   // The types are passed on as the DAO's varargs; dilution rates are filled as in the other
   // detergent getters.
   @Override
   public List<Detergent> getDetergents(ConsumableType... types) {
      List<Detergent> detergents = detergentDao.getDetergentsForTypes(types);
      LOGGER.debug("Detergents' list was obtained. {} detergent(s) found", detergents.size());
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   // Like getDetergents(types), further narrowed by the application method.
   @Override
   public List<Detergent> getDetergentsForAppmethod(Appmethod method, ConsumableType... types) {
      List<Detergent> detergents = detergentDao.getDetergentsForAppmethodAndTypes(method, types);
      LOGGER.debug("Compatible detergents' list was obtained. {} detergent(s) found", detergents.size());
      fillDetergentDilutionRates(detergents);
      return detergents;
   }

   // Reads every dilution rate row on each call, groups the rates by consumable id, then sets each
   // detergent's list by its detergent id. Example: rows (10, r1), (10, r2), (11, r3) give
   // detergent 10 the list [r1, r2]; detergent 12 gets null from the map lookup. Detergents
   // sharing an id in one call share one list object.
   private void fillDetergentDilutionRates(final List<Detergent> detergents) {
      // A list that CollectionUtils.isEmpty reports as empty skips the table read.
      if (!CollectionUtils.isEmpty(detergents)) {
         Map<Long, List<DilutionRate>> detergentDilutionRateMap = new HashMap<>();
         List<DetergentDilutionRate> detergentDilutionRates = detergentDilutionRateDao.getAllRecords();
         for (DetergentDilutionRate detergentDilutionRate : detergentDilutionRates) {
            if (!detergentDilutionRateMap.containsKey(detergentDilutionRate.getConsumableId())) {
               detergentDilutionRateMap.put(detergentDilutionRate.getConsumableId(), new ArrayList<>());
            }
            detergentDilutionRateMap.get(detergentDilutionRate.getConsumableId()).add(detergentDilutionRate.getDilutionRate());
         }

         // Changes the given detergent objects; nothing is returned.
         for (Detergent detergent : detergents) {
            detergent.setDilutionRates(detergentDilutionRateMap.get(detergent.getDetergentId()));
         }
      }
   }

   @Override
   public ConsumableType getCartridgeType() {
      return getConsumableType("Consumable Type Cartridge");
   }

   @Override
   public List<Cartridge> getCartridges() {
      return cartridgeDao.getAllRecords();
   }

   @Override
   public List<Cartridge> getCartridgesByConsumableType(ConsumableType consumableType, QuotationModel quotation) {
      return cartridgeDao.getCartridgesByConsumableType(consumableType, quotation);
   }

   @Override
   public List<Cartridge> getLinkedCartridgesByConsumableType(ConsumableType consumableType, AssetModel asset) {
      return cartridgeDao.getLinkedCartridgesByConsumableType(consumableType, asset);
   }

   @Override
   public Cartridge getCartridgeForConsumable(Consumable consumable) {
      return cartridgeDao.getCartridgeForConsumable(consumable);
   }

   // Passes the ids straight to the cartridge DAO.
   @Override
   public List<ConsumableComponentCompatibility> getCartridgeCompatibilitiesForComponent(Long componentId,
         Long groupId) {
      return cartridgeDao.getCartridgeCompatibilitiesForComponent(componentId, groupId);
   }

   @Override
   public List<Consumable> getCompatibleConsumablesForComponent(Component component, GroupModel group,
         ConsumableType consumableType) {
      return consumableDao.getCompatibleConsumablesForComponent(component, group, consumableType);
   }

   // Uses the id-based DAO overload, so component, group and consumable type must be non-null. The
   // result is true when the DAO returns at least one consumable.
   @Override
   public boolean anyMatchComponentCompatibleConsumables(Component component, GroupModel group,
         ConsumableType consumableType) {
      List<Consumable> compatibleConsumablesForComponents = consumableDao.getCompatibleConsumablesForComponent(component.getComponentId(), group.getId(), consumableType.getConsumableTypeId());
      return !compatibleConsumablesForComponents.isEmpty();
   }

   @Override
   public List<Consumable> getCompatibleLinersForComponent(Component component, GroupModel group,
         ConsumableType consumableType) {
      return consumableDao.getCompatibleLinersForComponent(component, group, consumableType);
   }

   @Override
   public Consumable getByArticleNumber(String articleNumber) {
      return consumableDao.getConsumable(articleNumber);
   }

   // Uses the id that Detergent inherits from Consumable; the order is kept and duplicate ids are
   // not removed.
   private List<Long> getDetergentIds(List<Detergent> detergents) {
      return detergents.stream().map(Consumable::getId).collect(Collectors.toList());
   }

   // For incompatible quotations, the inner lambda does not read the compatibility row: a method
   // passes when the rows are non-empty and its application method is among the detergent's
   // default consumptions. anyMatch calls that check once per row until one returns true, and each
   // call queries the DAO. Otherwise a method passes when some row has the quotation's model id
   // and the method's detergent id.
   private Predicate<QuotationDetergentApplicationMethod> filteredApplicationMethodForCms(MilkingQuotation quotation,
         List<DetergentModelCompatibility> compatibilities) {
      if (quotation.isInCompatible()) {
         return method -> compatibilities.stream().anyMatch(compatibility -> isInCompatibilityForVmsCms(quotation, method));
      } else {
         return method -> compatibilities.stream().anyMatch(compatibility -> isCompatibilityForCms(quotation, method, compatibility));
      }
   }

   // A method passes only if some VMS instance of the quotation has a compatibility row with that
   // instance's component id and the method's detergent id. Example: VMS components [20, 21],
   // method detergent 9 passes with a row (21, 9). With no VMS instances, anyMatch is false, so
   // every method is filtered out in both branches.
   private Predicate<QuotationDetergentApplicationMethod> filteredApplicationMethodForVms(MilkingQuotation quotation,
         List<DetergentComponentCompatibility> compatibilities) {
      if (quotation.isInCompatible()) {
         return method -> quotation.getVmsInstances().stream().anyMatch(
               vms -> compatibilities.stream().anyMatch(compatibility -> isInCompatibilityForVmsCms(quotation, method)));
      } else {
         return method -> quotation.getVmsInstances().stream().anyMatch(
               vms -> compatibilities.stream().anyMatch(compatibility -> isCompatibilityForVms(vms, method, compatibility)));
      }
   }

   // Needs a quotation model with a non-null model id, and a method with a non-null detergent id.
   // Otherwise equals is called on null.
   private boolean isCompatibilityForCms(MilkingQuotation quotation, QuotationDetergentApplicationMethod method,
         DetergentModelCompatibility compatibility) {
      // Example: quotation model 4 and method detergent 9 match only a row with model 4 and
      // detergent 9.
      return quotation.getModel().getModelId()
            .equals(compatibility.getModelId()) && method.getDetergentId()
            .equals(compatibility.getDetergentId());
   }

   // Needs a VMS instance with a non-null component and component id, and a method with a non-null
   // detergent id, because equals is called on each of them.
   private boolean isCompatibilityForVms(VmsInstanceModel vms, QuotationDetergentApplicationMethod method,
         DetergentComponentCompatibility compatibility) {
      return vms.getComponent().getComponentId()
            .equals(compatibility.getComponentId()) && method.getDetergentId()
            .equals(compatibility.getDetergentId());
   }

   // Collects the application method ids of all default consumptions for the method's detergent;
   // the quotation argument is not read.
   private boolean isInCompatibilityForVmsCms(MilkingQuotation quotation, QuotationDetergentApplicationMethod method) {
      List<App2Det> app2detList = detergentDao.getDefaultConsumptionsForDetergentId(method.getDetergentId());
      List<Long> applnIds = new ArrayList<>();
      for (App2Det appDet : app2detList) {
         applnIds.add(appDet.getAppmethodId());
      }
      // Example: defaults with application methods [2, 5] and a method using application method 5
      // give true; one using 3 gives false.
      return applnIds.contains(method.getApplicationMethod().getAppmethodId());
   }
}
