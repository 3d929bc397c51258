package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.FrequencyUnitService;
import com.bralador.asq.client.service.MeasurementSystemService;
import com.bralador.asq.client.service.MeasurementUnitConversionService;
import com.bralador.asq.client.service.MeasurementUnitService;
import com.bralador.asq.client.service.MeasurementUnitTypeService;
import com.bralador.asq.client.service.PhysicalStateService;
import com.bralador.asq.client.service.milking.App2DetService;
import com.bralador.asq.client.service.milking.AppmethodService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.DetergentDilutionRateService;
import com.bralador.asq.client.service.milking.DilutionRateService;
import com.bralador.asq.client.service.milking.LinerService;
import com.bralador.asq.client.service.quotation.PartService;
import com.bralador.asq.client.service.quotation.SfcService;
import com.bralador.asq.client.service.quotation.SfcTaskModuleService;
import com.bralador.asq.client.service.quotation.SfcTaskStatusService;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DetergentDilutionRate;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitConversion;
import com.bralador.asq.database.entities.MeasurementUnitType;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.PhysicalState;
import com.bralador.asq.database.entities.Sfc;
import com.bralador.asq.database.entities.SfcTaskModule;
import com.bralador.asq.database.entities.SfcTaskStatus;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.metadata.ConsumableDetergentApplicationMethodRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableDilutionRateRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodRestModel;
import com.bralador.asq.rest.model.metadata.DilutionRateRestModel;
import com.bralador.asq.rest.model.metadata.FrequencyUnitRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementSystemRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitConversionRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitRestModel;
import com.bralador.asq.rest.model.metadata.MeasurementUnitTypeRestModel;
import com.bralador.asq.rest.model.metadata.PhysicalStateRestModel;
import com.bralador.asq.rest.model.metadata.SfcRestModel;
import com.bralador.asq.rest.model.metadata.SfcTaskModuleRestModel;
import com.bralador.asq.rest.model.metadata.SfcTaskStatusRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Syncs metadata from a remote response into local records, creating or updating
 * each entry as needed, and deactivates SFCs no longer present.
 */
@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {

    private static final Logger log = LoggerFactory.getLogger(SyncServiceImpl.class);

    /**
     * These references are transient, so a serialized copy of this service carries none of them
     * and has them null after deserialization.
     */
    @Autowired
    private transient SfcService sfcService;

    @Autowired
    private transient SfcTaskModuleService sfcTaskModuleService;

    @Autowired
    private transient SfcTaskStatusService sfcTaskStatusService;

    @Autowired
    private transient PartService partService;

    @Autowired
    private transient DilutionRateService dilutionRateService;

    @Autowired
    private transient DetergentDilutionRateService detergentDilutionRateService;

    @Autowired
    private transient App2DetService detergentAppplicationMethodService;

    /**
     * Set to true by processDilutionRates and processConsumableDilutionRates whenever they receive
     * a non-empty list; no method in this class sets it back to false. Prototype scope gives each
     * injected instance its own copy, starting at false.
     */
    private transient boolean dilutionRatesUpdated;

    /**
     * Upserts consumable-to-application-method pairs keyed by consumable id and method id. A null
     * list is skipped and an empty one loops zero times.
     */
    private void processConsumablesToDetergentApplicationMethods(final MetadataResponse response) throws ServiceException {
        if (response.getConsumableDetergentApplicationMethods() != null) {
            for (final ConsumableDetergentApplicationMethodRestModel metadata : response.getConsumableDetergentApplicationMethods()) {
                final App2Det row = detergentAppplicationMethodService.getApp2Det(NumericUtils.getLong(metadata.getConsumableId()), NumericUtils.getLong(metadata.getDetergentApplicationMethodId()));
                if (row == null) {
                    final App2Det entity = new App2Det(NumericUtils.getLong(metadata.getConsumableId()), NumericUtils.getLong(metadata.getDetergentApplicationMethodId()), NumericUtils.getLong(metadata.getMeasurementUnitId()), metadata.getDefaultConsumption(), Integer.valueOf(1));
                    detergentAppplicationMethodService.create(entity);
                } else {
                    row.setMeasurementUnitId(NumericUtils.getLong(metadata.getMeasurementUnitId()));
                    row.setDefaultConsumptionPerCow(metadata.getDefaultConsumption());
                    // Both new and updated rows get status 1. A pair set to another status earlier
                    // becomes active again whenever the response lists it.
                    row.setStatus(1);
                    detergentAppplicationMethodService.update(row);
                }
            }
        }
    }

    /**
     * Upserts physical states keyed by id. Only the translation key id changes on an existing row.
     */
    private void processPhysicalStates(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getPhysicalStates())) {
            final PhysicalStateService service = new PhysicalStateService();
            for (final PhysicalStateRestModel metadata : response.getPhysicalStates()) {
                final PhysicalState row = service.getPhysicalState(NumericUtils.getLong(metadata.getId()));
                if (row != null) {
                    row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
                    service.update(row);
                } else {
                    final PhysicalState entity = new PhysicalState(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getTranslationKeyId()));
                    service.create(entity);
                }
            }
        }
    }

    /**
     * Upserts the liner for a given consumable, keyed by the consumable id. It copies the bfrFda
     * value, replace frequency, max interval and description translation key.
     */
    private void processLiners(final LinerService linerService, final Consumable row, final ConsumableRestModel metadata) throws ServiceException {
        Liner entityRow = linerService.getLiner(row.getId());
        if (entityRow != null) {
            entityRow.setLinerBfrOrFda(metadata.getBfrFda());
            entityRow.setLinerReplaceFrequency(metadata.getReplaceFrequency());
            entityRow.setLinerMaxInterval(metadata.getMaxInterval());
            entityRow.setDescriptionTranslationKeyId(NumericUtils.getLong(metadata.getDescriptionTranslationKeyId()));
            linerService.update(entityRow);
        } else {
            // The consumable id is passed for both of the first two constructor arguments, so the
            // liner is stored under its consumable's id. The lookup above relies on that same id.
            entityRow = new Liner(row.getId(), row.getId(), metadata.getBfrFda(), metadata.getReplaceFrequency(), metadata.getMaxInterval(), NumericUtils.getLong(metadata.getDescriptionTranslationKeyId()));
            linerService.create(entityRow);
        }
    }

    /**
     * Upserts detergent application methods keyed by id. The response's application type goes into
     * appmethodPrePost.
     */
    private void processDetergentApplicationMethods(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getDetergentApplicationMethods())) {
            final AppmethodService service = new AppmethodService();
            for (final DetergentApplicationMethodRestModel metadata : response.getDetergentApplicationMethods()) {
                final Appmethod row = service.getAppmethod(NumericUtils.getLong(metadata.getId()));
                if (row != null) {
                    row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
                    row.setAppmethodPrePost(metadata.getApplicationType());
                    service.update(row);
                } else {
                    final Appmethod entity = new Appmethod(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getTranslationKeyId()), metadata.getApplicationType());
                    service.create(entity);
                }
            }
        }
    }

    /**
     * Under Spring's default for CacheEvict, the whole cache is cleared only after the method
     * returns normally, and only when the call passes through the Spring proxy. A thrown exception
     * leaves the cache unchanged.
     */
    @Caching(evict = {@CacheEvict(value = "allDilutionRates", allEntries = true)})
    protected void processDilutionRates(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getDilutionRates())) {
            // Set before the loop, so the flag is already true if a create or update below throws
            // partway through the list.
            dilutionRatesUpdated = true;
            for (final DilutionRateRestModel metadata : response.getDilutionRates()) {
                final DilutionRate row = dilutionRateService.getDilutionRate(NumericUtils.getLong(metadata.getId()));
                // A missing rate id is created with its dilution value; an existing row gets the
                // response's dilution.
                if (row == null) {
                    final DilutionRate entity = new DilutionRate(NumericUtils.getLong(metadata.getId()), metadata.getDilution());
                    dilutionRateService.create(entity);
                } else {
                    row.setId(NumericUtils.getLong(metadata.getId()));
                    row.setDilution(metadata.getDilution());
                    dilutionRateService.update(row);
                }
            }
        }
    }

    /**
     * Same eviction rule as processDilutionRates, applied to the detergent dilution rate cache.
     */
    @Caching(evict = {@CacheEvict(value = "allDetergentDilutionRates", allEntries = true)})
    protected void processConsumableDilutionRates(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getConsumableDilutionRates())) {
            // Fetched from the application context rather than constructed, and only when there
            // are entries to process.
            final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            dilutionRatesUpdated = true;
            for (final ConsumableDilutionRateRestModel metadata : response.getConsumableDilutionRates()) {
                final Long consumableId = NumericUtils.getLong(metadata.getConsumableId());
                final Detergent row = consumableService.getDetergent(consumableId);
                if (row == null) {
                    // Consumable dilution rates may reference consumables that are not detergents; skip those
                    log.debug("No detergent with id={} found. Most likely consumable is not detergent.", consumableId);
                    continue;
                }
                // Pairs the detergent consumable with the dilution rate id. A new pairing row is
                // created for every entry that reaches this point.
                final DetergentDilutionRate entity = new DetergentDilutionRate(consumableId, NumericUtils.getLong(metadata.getDilutionRateId()));
                detergentDilutionRateService.create(entity);
            }
        }
    }

    /**
     * Each of the four measurement steps clears all three measurement caches. A change to units,
     * types, systems or conversions therefore invalidates every cached measurement view.
     */
    @Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
    protected void processMeasurementUnitConversions(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getMeasurementUnitConversions())) {
            final MeasurementUnitConversionService service = new MeasurementUnitConversionService();
            for (final MeasurementUnitConversionRestModel metadata : response.getMeasurementUnitConversions()) {
                // Conversions are keyed by the ordered pair of from and to unit ids, so A to B and
                // B to A are separate rows.
                final MeasurementUnitConversion row = service.getMeasurementUnitConversion(NumericUtils.getLong(metadata.getMeasurementUnitFromId()), NumericUtils.getLong(metadata.getMeasurementUnitToId()));
                if (row != null) {
                    row.setConversionValue(NumericUtils.getBigDecimal(metadata.getConversionValue()));
                    service.update(row);
                } else {
                    final MeasurementUnitConversion entity = new MeasurementUnitConversion(NumericUtils.getLong(metadata.getMeasurementUnitFromId()), NumericUtils.getLong(metadata.getMeasurementUnitToId()), NumericUtils.getBigDecimal(metadata.getConversionValue()));
                    service.create(entity);
                }
            }
        }
    }

    @Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
    protected void processMeasurementUnits(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getMeasurementUnits())) {
            final MeasurementUnitService service = new MeasurementUnitService();
            for (final MeasurementUnitRestModel metadata : response.getMeasurementUnits()) {
                final MeasurementUnit row = service.getMeasurementUnit(NumericUtils.getLong(metadata.getId()));
                if (row != null) {
                    // The short-name translation key is stored in the row's translationKeyId
                    // field; the full name has its own field.
                    row.setTranslationKeyId(NumericUtils.getLong(metadata.getShortNameTranslationKeyId()));
                    row.setFullNameTranslationKeyId(NumericUtils.getLong(metadata.getFullNameTranslationKeyId()));
                    row.setMeasurementSystemId(NumericUtils.getLong(metadata.getMeasurementSystemId()));
                    row.setMeasurementUnitTypeId(NumericUtils.getLong(metadata.getMeasurementUnitTypeId()));
                    service.update(row);
                } else {
                    final MeasurementUnit entity = new MeasurementUnit(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getShortNameTranslationKeyId()),
                                                                       NumericUtils.getLong(metadata.getFullNameTranslationKeyId()), NumericUtils.getLong(metadata.getMeasurementSystemId()),
                                                                       NumericUtils.getLong(metadata.getMeasurementUnitTypeId()));
                    service.create(entity);
                }
            }
        }
    }

    @Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
    protected void processMeasurementUnitTypes(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getMeasurementUnitTypes())) {
            final MeasurementUnitTypeService service = new MeasurementUnitTypeService();
            for (final MeasurementUnitTypeRestModel metadata : response.getMeasurementUnitTypes()) {
                final MeasurementUnitType row = service.getMeasurementUnitType(NumericUtils.getLong(metadata.getId()));
                if (row != null) {
                    row.setMeasurementUnitTypeDescr(metadata.getDescription());
                    row.setMeasurementUnitCategory(NumericUtils.getLong(metadata.getMeasurementUnitCategory()));
                    service.update(row);
                } else {
                    final MeasurementUnitType entity = new MeasurementUnitType(NumericUtils.getLong(metadata.getId()), metadata.getDescription(), NumericUtils.getLong(metadata
                        .getMeasurementUnitCategory()));
                    service.create(entity);
                }
            }
        }
    }

    @Caching(evict = {@CacheEvict(value = "measurement", allEntries = true), @CacheEvict(value = "measurements", allEntries = true), @CacheEvict(value = "allMeasurements", allEntries = true)})
    protected void processMeasurementSystems(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getMeasurementSystems())) {
            final MeasurementSystemService service = new MeasurementSystemService();
            for (final MeasurementSystemRestModel metadata : response.getMeasurementSystems()) {
                final MeasurementSystem row = service.getMeasurementSystem(NumericUtils.getLong(metadata.getId()));
                if (row != null) {
                    row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
                    service.update(row);
                } else {
                    final MeasurementSystem entity = new MeasurementSystem(NumericUtils.getLong(metadata.getId()), NumericUtils.getLong(metadata.getTranslationKeyId()));
                    service.create(entity);
                }
            }
        }
    }

    /**
     * Upserts frequency units keyed by id. The service comes from the application context here,
     * while most other steps construct their service with new.
     */
    private void processFrequencyUnits(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getFrequencyUnits())) {
            final FrequencyUnitService service = ApplicationContext.getBean(FrequencyUnitService.class);
            for (final FrequencyUnitRestModel metadata : response.getFrequencyUnits()) {
                final FrequencyUnit row = service.getFrequencyUnit(NumericUtils.getLong(metadata.getId()));
                if (row != null) {
                    row.setDescription(metadata.getDescription());
                    row.setTranslationKeyId(NumericUtils.getLong(metadata.getTranslationKeyId()));
                    service.update(row);
                } else {
                    final FrequencyUnit entity = new FrequencyUnit(NumericUtils.getLong(metadata.getId()), metadata.getDescription(), NumericUtils.getLong(metadata.getTranslationKeyId()));
                    service.create(entity);
                }
            }
        }
    }

    /**
     * Upserts SFC task modules keyed by id. A new row is filled through setters rather than a
     * constructor.
     */
    private void processSfcTaskModules(final MetadataResponse response) throws ServiceException {
        // Requires getSfcTaskModules() to be non-null, since isEmpty is called on it directly.
        if (!response.getSfcTaskModules().isEmpty()) {
            for (final SfcTaskModuleRestModel restModel : response.getSfcTaskModules()) {
                SfcTaskModule row = sfcTaskModuleService.getSfcTaskModule(NumericUtils.getLong(restModel.getId()));
                if (row != null) {
                    row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
                    row.setDescription(restModel.getDescription());
                    sfcTaskModuleService.update(row);
                } else {
                    row = new SfcTaskModule();
                    row.setId(NumericUtils.getLong(restModel.getId()));
                    row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
                    row.setDescription(restModel.getDescription());
                    sfcTaskModuleService.create(row);
                }
            }
        }
    }

    /**
     * Upserts SFC task statuses keyed by id, following the same pattern as the task modules.
     */
    private void processSfcTaskStatuses(final MetadataResponse response) throws ServiceException {
        // Requires getSfcTaskStatuses() to be non-null, since isEmpty is called on it directly.
        if (!response.getSfcTaskStatuses().isEmpty()) {
            for (final SfcTaskStatusRestModel restModel : response.getSfcTaskStatuses()) {
                SfcTaskStatus row = sfcTaskStatusService.getSfcTaskStatus(NumericUtils.getLong(restModel.getId()));
                if (row != null) {
                    row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
                    row.setDescription(restModel.getDescription());
                    sfcTaskStatusService.update(row);
                } else {
                    row = new SfcTaskStatus();
                    row.setId(NumericUtils.getLong(restModel.getId()));
                    row.setTranslationKeyId(NumericUtils.getLong(restModel.getTranslationKeyId()));
                    row.setDescription(restModel.getDescription());
                    sfcTaskStatusService.create(row);
                }
            }
        }
    }

    /**
     * Upserts SFCs by id. An SFC whose part id is set but has no local part is skipped entirely: a
     * new one is not created and an existing one keeps its old values. Such SFCs only arrive once
     * their part is present locally. A null part id skips the part check.
     */
    private void processSfcs(final MetadataResponse response) throws ServiceException {
        // Requires getSfcs() to be non-null, since isEmpty is called on it directly.
        if (!response.getSfcs().isEmpty()) {
            for (final SfcRestModel restModel : response.getSfcs()) {
                Sfc sfcRow = sfcService.getSfc(NumericUtils.getLong(restModel.getId()));
                boolean partExists = true;
                if (restModel.getPartId() != null) {
                    final Part partRow = partService.getPart(NumericUtils.getLong(restModel.getPartId()));
                    if (partRow == null) {
                        partExists = false;
                    }
                }
                if (partExists) {
                    if (sfcRow != null) {
                        sfcRow.setComponentId(NumericUtils.getLong(restModel.getComponentId()));
                        sfcRow.setServiceTaskId(NumericUtils.getLong(restModel.getServiceTaskId()));
                        sfcRow.setPartId(NumericUtils.getLong(restModel.getPartId()));
                        sfcRow.setFormulaId(NumericUtils.getLong(restModel.getFormulaId()));
                        sfcRow.setFrequency(restModel.getFrequency());
                        sfcRow.setFrequencyUnitId(NumericUtils.getLong(restModel.getFrequencyUnitId()));
                        sfcRow.setInterval(restModel.getInterval());
                        sfcRow.setRequiredQuantity(restModel.getRequiredQty());
                        sfcRow.setQuantityProduct(restModel.getQtyProduct());
                        sfcRow.setQuantityFormula(restModel.getQtyFormula());
                        // This is the same status field postProcessSfcs sets for SFCs missing from
                        // the id list. A later sync that lists the SFC again writes the status the
                        // response sends.
                        sfcRow.setSfcStatus(restModel.getActivityStatusId());
                        sfcRow.setTaskId(restModel.getTaskId());
                        sfcRow.setTaskPriority(restModel.getTaskPriority());
                        sfcRow.setTaskStatusId(restModel.getTaskStatusId());
                        sfcRow.setOneTime(restModel.isOneTime());
                        sfcRow.setFixedSchedule(restModel.isFixedSchedule());
                        sfcRow.setVisitSchedule(restModel.getVisitSchedule());
                        sfcRow.setTaskModuleId(restModel.getTaskModuleId());
                        sfcRow.setOptional(restModel.isOptional());
                        sfcService.update(sfcRow);
                    } else {
                        sfcRow = new Sfc(NumericUtils.getLong(restModel.getId()), NumericUtils.getLong(restModel.getComponentId()), NumericUtils.getLong(restModel.getServiceTaskId()),
                                         NumericUtils.getLong(restModel.getPartId()), NumericUtils.getLong(restModel.getFormulaId()), restModel.getFrequency(), restModel.getInterval(),
                                         restModel.getRequiredQty(), restModel.getQtyProduct(), restModel.getQtyFormula(), NumericUtils.getLong(restModel.getFrequencyUnitId()),
                                         restModel.getActivityStatusId(), restModel.getTaskId(), restModel.getTaskPriority(), restModel.getTaskStatusId(), restModel.isOneTime(),
                                         restModel.isFixedSchedule(), restModel.getVisitSchedule(), restModel.getTaskModuleId(), restModel.isOptional());
                        sfcService.create(sfcRow);
                    }
                }
            }
        }
    }

    /**
     * Deactivates every local SFC whose id is absent from the response's id list by setting its
     * status to 2, except those whose component id isExistsInactiveComponentId reports. A null or
     * empty id list deactivates nothing, so a response without ids never clears the table.
     */
    private void postProcessSfcs(final MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getSfcIds())) {
            for (final Sfc sfc : sfcService.getSfcs()) {
                boolean isFound = false;
                // This is a linear scan for each local SFC, so the cost grows with the local SFC
                // count times the response id count.
                for (final Integer id : response.getSfcIds()) {
                    // Ids are compared as int values, so both the response id and the local id
                    // must fit in an int to match.
                    if (id.intValue() == sfc.getId().intValue()) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    final Sfc row = sfcService.getSfc(sfc.getId());
                    // The row is re-read by id before it is changed. A null result, or a component
                    // matched by isExistsInactiveComponentId, leaves the SFC untouched.
                    if ((row != null) && !isExistsInactiveComponentId(row.getComponentId())) {
                        row.setSfcStatus(2);
                        sfcService.update(row);
                    }
                }
            }
        }
    }

}
