package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.CountryService;
import com.bralador.asq.client.service.DealershipService;
import com.bralador.asq.client.service.DistrictService;
import com.bralador.asq.client.service.FormulaParameterService;
import com.bralador.asq.client.service.InstanceKeyService;
import com.bralador.asq.client.service.RegionService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.service.quotation.ParamService;
import com.bralador.asq.client.service.quotation.ServicePersonService;
import com.bralador.asq.client.service.quotation.ServiceTaskService;
import com.bralador.asq.client.service.quotation.ServiceTypeService;
import com.bralador.asq.client.service.quotation.StyleService;
import com.bralador.asq.client.service.quotation.SubsystemService;
import com.bralador.asq.client.service.quotation.SystemService;
import com.bralador.asq.client.service.quotation.TypeService;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Dealership;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.database.entities.FormulaParameter;
import com.bralador.asq.database.entities.InstanceKey;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Region;
import com.bralador.asq.database.entities.ServicePerson;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.metadata.DealershipRestModel;
import com.bralador.asq.rest.model.metadata.DistrictRestModel;
import com.bralador.asq.rest.model.metadata.FormulaParameterRestModel;
import com.bralador.asq.rest.model.metadata.InstanceKeyRestModel;
import com.bralador.asq.rest.model.metadata.RegionRestModel;
import com.bralador.asq.rest.model.metadata.ServicePersonRestModel;
import com.bralador.asq.rest.model.metadata.ServiceTaskRestModel;
import com.bralador.asq.rest.model.metadata.ServiceTypeRestModel;
import com.bralador.asq.rest.model.metadata.SubSystemRestModel;
import com.bralador.asq.rest.model.metadata.SystemParameterRestModel;
import com.bralador.asq.rest.model.metadata.SystemRestModel;
import com.bralador.asq.rest.model.metadata.SystemStyleRestModel;
import com.bralador.asq.rest.model.metadata.SystemTypeRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import java.util.Date;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup of this bean its own instance, so the update flags below
 * belong to one sync run and are not shared between callers. No code in this class ever sets a
 * flag back to false.
 */
@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {

  @Autowired
  private transient ServiceTaskService serviceTaskService;

  @Autowired
  private transient RegionService regionService;

  @Autowired
  private transient DistrictService districtService;

  @Autowired
  private UserService userService;

  
  // tracks if dependent data needs to be refreshed
  private transient boolean updateSystemStyleSystemTypes;
  /**
   * A flag is raised only when its matching list in the response is non-empty. A run whose
   * response carries nothing of a kind leaves that kind's flags as they were.
   */
  private transient boolean updateSystemTypeModels;
  private transient boolean updateSubsystemSubsystems;
  private transient boolean updateSubsystemModels;
  private transient boolean updateGroupSubSystems;
  private transient boolean updateComponentSystemTypes;
  private transient boolean updateSystemStylesAnimalTypes;
  private transient boolean updateSystemTypesAnimalTypes;
  

  /**
   * Upserts subsystems by id. A known id has its translation key, description, status and
   * additional-information key overwritten, and an unknown id is created. Rows absent from the
   * response are never deleted. A null or empty list writes nothing and raises no flags.
   */
  private void processSubSystems(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getSubSystems())) {
      // The flags are raised before the loop, so they stay set even if a write fails partway
      // through the list.
      updateGroupSubSystems = true;
      updateSubsystemSubsystems = true;
      updateSubsystemModels = true;
      SubsystemService subsystemService = new SubsystemService();
      for (SubSystemRestModel subsystemModel : response.getSubSystems()) {
        Subsystem subsystem = subsystemService.getSubsystem(NumericUtils.getLong(subsystemModel.getId()));
        if (subsystem != null) {
          subsystem.setTranslationKeyId(NumericUtils.getLong(subsystemModel.getTranslationKeyId()));
          subsystem.setSubsystemDescr(subsystemModel.getDescription());
          subsystem.setSubsystemStatus(subsystemModel.getActivityStatusId());
          subsystem.setAdditionalInformationTranslationKeyId(NumericUtils.getLong(subsystemModel.getAdditionalInformationTranslationKeyId()));
          subsystemService.update(subsystem);
        } else {
          subsystem = new Subsystem(
              NumericUtils.getLong(subsystemModel.getId()),
              NumericUtils.getLong(subsystemModel.getTranslationKeyId()),
              subsystemModel.getDescription(),
              subsystemModel.getActivityStatusId(),
              NumericUtils.getLong(subsystemModel.getAdditionalInformationTranslationKeyId()));
          subsystemService.create(subsystem);
        }
      }
    }
  }

  /**
   * Both caches are emptied of all entries, not only the ids received. With Spring's default
   * settings the eviction runs after the method returns normally. If a ServiceException escapes,
   * the caches keep their old entries.
   */
  @Caching(evict = {@CacheEvict(value = "systemStyle", allEntries = true),
      @CacheEvict(value = "systemStyles", allEntries = true)})
  protected void processSystemStyles(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getSystemStyles())) {
      // The style-type link flag is shared with processSystemTypes. Either list arriving marks
      // those links for refresh.
      updateSystemStyleSystemTypes = true;
      updateSystemStylesAnimalTypes = true;
      StyleService styleService = new StyleService();
      for (SystemStyleRestModel systemStyleModel : response.getSystemStyles()) {
        QuotationStyle systemStyle = styleService.getStyle(NumericUtils.getLong(systemStyleModel.getId()));
        if (systemStyle != null) {
          systemStyle.setStyleSystemId(NumericUtils.getLong(systemStyleModel.getSystemId()));
          systemStyle.setTranslationKeyId(NumericUtils.getLong(systemStyleModel.getTranslationKeyId()));
          systemStyle.setStyleStatus(systemStyleModel.getActivityStatusId());
          styleService.update(systemStyle);
        } else {
          systemStyle = new QuotationStyle(
              NumericUtils.getLong(systemStyleModel.getId()),
              NumericUtils.getLong(systemStyleModel.getSystemId()),
              NumericUtils.getLong(systemStyleModel.getTranslationKeyId()),
              systemStyleModel.getActivityStatusId());
          styleService.create(systemStyle);
        }
      }
    }
  }

  /**
   * Same eviction rule as for styles: all entries of both caches are cleared, and only after a
   * normal return.
   */
  @Caching(evict = {@CacheEvict(value = "systemType", allEntries = true),
      @CacheEvict(value = "systemTypes", allEntries = true)})
  protected void processSystemTypes(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getSystemTypes())) {
      // Besides the style-type links, a change of types also marks type models, component types
      // and type animal types for refresh.
      updateSystemStyleSystemTypes = true;
      updateSystemTypeModels = true;
      updateComponentSystemTypes = true;
      updateSystemTypesAnimalTypes = true;
      TypeService systemTypeService = new TypeService();
      for (SystemTypeRestModel typeModel : response.getSystemTypes()) {
        QuotationType systemType = systemTypeService.getType(NumericUtils.getLong(typeModel.getId()));
        if (systemType != null) {
          systemType.setTranslationKeyId(NumericUtils.getLong(typeModel.getTranslationKeyId()));
          systemType.setTypeStatus(typeModel.getActivityStatusId());
          systemTypeService.update(systemType);
        } else {
          systemType = new QuotationType(
              NumericUtils.getLong(typeModel.getId()),
              NumericUtils.getLong(typeModel.getTranslationKeyId()),
              typeModel.getActivityStatusId());
          systemTypeService.create(systemType);
        }
      }
    }
  }

  /**
   * System parameters raise no dependency flag. On update, order number, min and max are
   * overwritten along with the keys and measurement unit.
   */
  private void processSystemParameters(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getSystemParameters())) {
      ParamService systemParameterService = new ParamService();
      for (SystemParameterRestModel systemParameterModel : response.getSystemParameters()) {
        Param systemParameter = systemParameterService.getParam(NumericUtils.getLong(systemParameterModel.getId()));
        if (systemParameter != null) {
          systemParameter.setTranslationKeyId(NumericUtils.getLong(systemParameterModel.getTranslationKeyId()));
          systemParameter.setSystemId(NumericUtils.getLong(systemParameterModel.getSystemId()));
          systemParameter.setMeasurementUnitId(NumericUtils.getLong(systemParameterModel.getMeasurementUnitId()));
          systemParameter.setParamOrdnum(systemParameterModel.getOrderNumber());
          systemParameter.setParamMin(systemParameterModel.getMinValue());
          systemParameter.setParamMax(systemParameterModel.getMaxValue());
          systemParameterService.update(systemParameter);
        } else {
          systemParameter = new Param(
              NumericUtils.getLong(systemParameterModel.getId()),
              NumericUtils.getLong(systemParameterModel.getTranslationKeyId()),
              NumericUtils.getLong(systemParameterModel.getSystemId()),
              NumericUtils.getLong(systemParameterModel.getMeasurementUnitId()),
              systemParameterModel.getOrderNumber(),
              systemParameterModel.getMinValue(),
              systemParameterModel.getMaxValue());
          systemParameterService.create(systemParameter);
        }
      }
    }
  }

  /**
   * Only translation key and status are taken from the response for an existing system. Other
   * fields of the stored row keep their values.
   */
  private void processSystems(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getSystems())) {
      SystemService system = new SystemService();
      for (SystemRestModel systemModel : response.getSystems()) {
        QuotationSystem qsystem = system.getSystem(NumericUtils.getLong(systemModel.getId()));
        if (qsystem != null) {
          qsystem.setTranslationKeyId(NumericUtils.getLong(systemModel.getTranslationKeyId()));
          qsystem.setSystemStatus(systemModel.getActivityStatusId());
          system.update(qsystem);
        } else {
          qsystem = new QuotationSystem(
              NumericUtils.getLong(systemModel.getId()),
              NumericUtils.getLong(systemModel.getTranslationKeyId()),
              systemModel.getActivityStatusId());
          system.create(qsystem);
        }
      }
    }
  }

  /**
   * Uses the injected serviceTaskService, whereas most handlers here build their own service with
   * new. An existing task has its type, person, translation key and status replaced.
   */
  private void processServiceTasks(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getServiceTasks())) {
      for (ServiceTaskRestModel serviceTaskModel : response.getServiceTasks()) {
        ServiceTask serviceTask = serviceTaskService.getServiceTask(NumericUtils.getLong(serviceTaskModel.getId()));
        if (serviceTask != null) {
          serviceTask.setServiceTypeId(NumericUtils.getLong(serviceTaskModel.getServiceTypeId()));
          serviceTask.setServicePersonId(NumericUtils.getLong(serviceTaskModel.getServicePersonId()));
          serviceTask.setTranslationKeyId(NumericUtils.getLong(serviceTaskModel.getTranslationKeyId()));
          serviceTask.setServiceTaskStatus(serviceTaskModel.getActivityStatusId());
          serviceTaskService.update(serviceTask);
        } else {
          serviceTask = new ServiceTask(
              NumericUtils.getLong(serviceTaskModel.getId()),
              NumericUtils.getLong(serviceTaskModel.getServiceTypeId()),
              NumericUtils.getLong(serviceTaskModel.getServicePersonId()),
              NumericUtils.getLong(serviceTaskModel.getTranslationKeyId()),
              serviceTaskModel.getActivityStatusId());
          serviceTaskService.create(serviceTask);
        }
      }
    }
  }

  /**
   * For an existing service person only the translation key is overwritten.
   */
  private void processServicePersons(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getServicePersons())) {
      ServicePersonService serviceService = new ServicePersonService();
      for (ServicePersonRestModel serviceModel : response.getServicePersons()) {
        ServicePerson service = serviceService.getServicePerson(NumericUtils.getLong(serviceModel.getId()));
        if (service != null) {
          service.setTranslationKeyId(NumericUtils.getLong(serviceModel.getTranslationKeyId()));
          serviceService.update(service);
        } else {
          service = new ServicePerson(
              NumericUtils.getLong(serviceModel.getId()),
              NumericUtils.getLong(serviceModel.getTranslationKeyId()));
          serviceService.create(service);
        }
      }
    }
  }

  /**
   * An existing service type gets its translation key and order number replaced. Order comes
   * straight from the response without any check.
   */
  private void processServiceTypes(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getServiceTypes())) {
      ServiceTypeService serviceService = new ServiceTypeService();
      for (ServiceTypeRestModel serviceModel : response.getServiceTypes()) {
        ServiceType serviceType = serviceService.getServiceType(NumericUtils.getLong(serviceModel.getId()));
        if (serviceType != null) {
          serviceType.setTranslationKeyId(NumericUtils.getLong(serviceModel.getTranslationKeyId()));
          serviceType.setServiceTypeOrder(serviceModel.getOrderNumber());
          serviceService.update(serviceType);
        } else {
          serviceType = new ServiceType(
              NumericUtils.getLong(serviceModel.getId()),
              NumericUtils.getLong(serviceModel.getTranslationKeyId()),
              serviceModel.getOrderNumber());
          serviceService.create(serviceType);
        }
      }
    }
  }

  /**
   * An existing formula parameter has name, parameter key and instance key id overwritten. Nothing
   * here checks that the instance key id refers to a stored instance key.
   */
  private void processFormulaParameters(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getFormulaParameters())) {
      FormulaParameterService service = new FormulaParameterService();
      for (FormulaParameterRestModel parameterModel : response.getFormulaParameters()) {
        FormulaParameter parameter = service.getFormulaParameter(NumericUtils.getLong(parameterModel.getId()));
        if (parameter != null) {
          parameter.setName(parameterModel.getName());
          parameter.setParameterKey(parameterModel.getParameter());
          parameter.setInstanceKeyId(NumericUtils.getLong(parameterModel.getInstanceKeyId()));
          service.update(parameter);
        } else {
          parameter = new FormulaParameter(
              NumericUtils.getLong(parameterModel.getId()),
              parameterModel.getName(),
              parameterModel.getParameter(),
              NumericUtils.getLong(parameterModel.getInstanceKeyId()));
          service.create(parameter);
        }
      }
    }
  }

  /**
   * This service comes from the application context rather than being constructed here, unlike the
   * neighbouring handlers.
   */
  private void processInstanceKeys(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getInstanceKeys())) {
      InstanceKeyService service = ApplicationContext.getBean(InstanceKeyService.class);
      for (InstanceKeyRestModel instanceKeyModel : response.getInstanceKeys()) {
        InstanceKey instanceKey = service.getInstanceKey(NumericUtils.getLong(instanceKeyModel.getId()));
        if (instanceKey != null) {
          instanceKey.setName(instanceKeyModel.getName());
          instanceKey.setInstanceKey(instanceKeyModel.getInstanceKey());
          instanceKey.setEntityInstanceId(NumericUtils.getLong(instanceKeyModel.getEntityInstanceId()));
          instanceKey.setEntityTypeId(NumericUtils.getLong(instanceKeyModel.getEntityTypeId()));
          service.update(instanceKey);
        } else {
          instanceKey = new InstanceKey(
              NumericUtils.getLong(instanceKeyModel.getId()),
              instanceKeyModel.getName(),
              instanceKeyModel.getInstanceKey(),
              NumericUtils.getLong(instanceKeyModel.getEntityInstanceId()),
              NumericUtils.getLong(instanceKeyModel.getEntityTypeId()));
          service.create(instanceKey);
        }
      }
    }
  }

  /**
   * Clears every cached country and the country list, on the same after-return rule as the other
   * evicting handlers.
   */
  @Caching(evict = {@CacheEvict(value = "country", allEntries = true),
      @CacheEvict(value = "allCountries", allEntries = true)})
  protected void processCountries(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getCountries())) {
      // The active user is read once from the session before the loop. Every country in the
      // response is compared against this same object.
      User activeUser = UserSession.getInstance().getActiveUser();
      CountryService countryService = new CountryService();
      Country country;
      for (CountryRestModel countryModel : response.getCountries()) {
        // All values are read from the model first so the update and create paths store identical
        // data.
        Long currencyId = NumericUtils.getLong(countryModel.getCurrencyId());
        Long translationKeyId = NumericUtils.getLong(countryModel.getTranslationKeyId());
        Date disableIsaiRenewalUntilDate = countryModel.getDisableIsaiRenewalUntilDate();
        boolean enforceAnimalCompatibility = countryModel.isEnforceAnimalCompatibility();
        boolean enableIsaiRenewalUpgrade = countryModel.isEnableIsaiRenewalUpgrade();
        boolean enableDeviceId = countryModel.isEnableDeviceId();
        boolean cetImport = countryModel.isCetImport();
        boolean enableBatchMilking = countryModel.isEnableBatchMilking();
        boolean editableSapId = countryModel.isEditableSapId();
        Integer defaultDeliveryInterval = countryModel.getDefaultDeliveryInterval();
        boolean showTrafficLight = countryModel.isShowTrafficLight();

        // Looked up by id. A country that already exists keeps its id and has every listed field
        // replaced, including code and full name.
        country = countryService.getCountry(NumericUtils.getLong(countryModel.getId()));
        if (country != null) {
          country.setCountryCode(countryModel.getCode());
          country.setCountryFullName(countryModel.getFullName());
          country.setTranslationKeyId(translationKeyId);
          country.setCurrencyId(currencyId);
          country.setEnforceAnimalCompatibility(enforceAnimalCompatibility);
          country.setDisableIsaiRenewalUntilDate(disableIsaiRenewalUntilDate);
          country.setEnableIsaiRenewalUpgrade(enableIsaiRenewalUpgrade);
          country.setEnableDeviceId(enableDeviceId);
          country.setCetImport(cetImport);
          country.setEnableBatchMilking(enableBatchMilking);
          country.setEditableSapId(editableSapId);
          country.setDefaultDeliveryInterval(defaultDeliveryInterval);
          country.setShowTrafficLight(showTrafficLight);
          countryService.update(country);
        } else {
          country = new Country(
              NumericUtils.getLong(countryModel.getId()),
              countryModel.getCode(),
              countryModel.getFullName(),
              translationKeyId,
              currencyId,
              enforceAnimalCompatibility,
              disableIsaiRenewalUntilDate,
              enableIsaiRenewalUpgrade,
              enableDeviceId,
              cetImport,
              enableBatchMilking,
              editableSapId,
              defaultDeliveryInterval,
              showTrafficLight);
          countryService.create(country);
        }
        // When the saved country equals the user's current one, the session's copy is replaced
        // with the object just saved. The user then sees the new settings, such as
        // showTrafficLight, at once. A user with no country is skipped.
        if (activeUser.getCountry() != null && activeUser.getCountry().equals(country)) {
          activeUser.setCountry(country);
        }
      }
    }
  }

  /**
   * Regions are upserted through the injected regionService. The country id is stored as given,
   * without checking that the country exists locally.
   */
  private void processRegions(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getRegions())) {
      for (RegionRestModel regionModel : response.getRegions()) {
        Region region = regionService.getRegion(NumericUtils.getLong(regionModel.getId()));
        if (region != null) {
          region.setCountryId(NumericUtils.getLong(regionModel.getCountryId()));
          region.setTranslationKeyId(NumericUtils.getLong(regionModel.getTranslationKeyId()));
          region.setDescription(regionModel.getDescription());
          region.setStatus(regionModel.getStatusId());
          regionService.update(region);
        } else {
          region = new Region(
              NumericUtils.getLong(regionModel.getId()),
              NumericUtils.getLong(regionModel.getCountryId()),
              NumericUtils.getLong(regionModel.getTranslationKeyId()),
              regionModel.getDescription(),
              regionModel.getStatusId());
          regionService.create(region);
        }
      }
    }
  }

  /**
   * Districts are upserted through the injected districtService. The region id is stored as given,
   * without checking that the region exists locally.
   */
  private void processDistricts(MetadataResponse response) throws ServiceException {
    if (!CollectionUtils.isEmpty(response.getDistricts())) {
      for (DistrictRestModel districtModel : response.getDistricts()) {
        District district = districtService.getDistrict(NumericUtils.getLong(districtModel.getId()));
        if (district != null) {
          district.setRegionId(NumericUtils.getLong(districtModel.getRegionId()));
          district.setTranslationKeyId(NumericUtils.getLong(districtModel.getTranslationKeyId()));
          district.setDescription(districtModel.getDescription());
          district.setStatus(districtModel.getStatusId());
          districtService.update(district);
        } else {
          district = new District(
              NumericUtils.getLong(districtModel.getId()),
              NumericUtils.getLong(districtModel.getRegionId()),
              NumericUtils.getLong(districtModel.getTranslationKeyId()),
              districtModel.getDescription(),
              districtModel.getStatusId());
          districtService.create(district);
        }
      }
    }
  }

  /**
   * Every dealership in the list is assigned to the active user in turn, with one updateDealership
   * call each. The user ends with the last entry processed. Example: a list of [A, B] gives two
   * user updates and leaves the user on B.
   */
  private void processDealerships(MetadataResponse response, User activeUser) throws ServiceException {
    if (response.getDealerships() != null) {
      if (!CollectionUtils.isEmpty(response.getDealerships())) {
        DealershipService dealershipService = new DealershipService();
        Dealership dealership;
        for (DealershipRestModel dealershipRestModel : response.getDealerships()) {
          dealership = dealershipService.getDealership(NumericUtils.getLong(dealershipRestModel.getId()));
          if (dealership != null) {
            dealership.setCompanySapId(NumericUtils.getLong(dealershipRestModel.getCompanySapId()));
            dealership.setName(dealershipRestModel.getCompanyName());
            dealership.setCountryId(NumericUtils.getLong(dealershipRestModel.getCountryId()));
            dealershipService.update(dealership);
          } else {
            dealership = new Dealership(
                NumericUtils.getLong(dealershipRestModel.getId()),
                NumericUtils.getLong(dealershipRestModel.getCompanySapId()),
                dealershipRestModel.getCompanyName(),
                NumericUtils.getLong(dealershipRestModel.getCountryId()));
            dealershipService.create(dealership);
          }
          // The id comes from the entity just updated or created, so the user points at a row that
          // exists locally.
          activeUser.setDealershipId(dealership.getId());
          activeUser.setDealership(dealership);
          userService.updateDealership(activeUser);
        }
      }
    }
  }

  /**
   * Runs only when the user model carries a dealership and its country id already exists locally.
   * Otherwise no dealership is written and the active user is left unchanged. A dealership in a
   * country that is new in this same sync is therefore kept only if the countries were processed
   * before this call.
   */
  private void processDealerships(UserRestModel user, User activeUser) throws ServiceException {
    if (user.getDealership() != null) {
      DealershipService dealershipService = new DealershipService();
      CountryService countryService = new CountryService();
      DealershipRestModel dealershipRestModel = user.getDealership();
      // The country lookup gates the whole dealership write. Nothing is saved when it returns
      // null.
      Country country = countryService.getCountry(NumericUtils.getLong(dealershipRestModel.getCountryId()));
      if (country != null) {
        // Same upsert as the list variant: SAP id, name and country id are overwritten on an
        // existing dealership.
        Dealership dealership = dealershipService.getDealership(NumericUtils.getLong(dealershipRestModel.getId()));
        if (dealership != null) {
          dealership.setCompanySapId(NumericUtils.getLong(dealershipRestModel.getCompanySapId()));
          dealership.setName(dealershipRestModel.getCompanyName());
          dealership.setCountryId(NumericUtils.getLong(dealershipRestModel.getCountryId()));
          dealershipService.update(dealership);
        } else {
          dealership = new Dealership(
              NumericUtils.getLong(dealershipRestModel.getId()),
              NumericUtils.getLong(dealershipRestModel.getCompanySapId()),
              dealershipRestModel.getCompanyName(),
              NumericUtils.getLong(dealershipRestModel.getCountryId()));
          dealershipService.create(dealership);
        }
        // Unlike the list variant, this assigns exactly one dealership, so the user ends with the
        // dealership from the user model.
        activeUser.setDealershipId(dealership.getId());
        activeUser.setDealership(dealership);
        userService.updateDealership(activeUser);
      }
    }
  }
}
