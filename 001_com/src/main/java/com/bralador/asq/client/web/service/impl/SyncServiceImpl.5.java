package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.PhysicalStateService;
import com.bralador.asq.client.service.milking.App2DetService;
import com.bralador.asq.client.service.milking.CartridgeService;
import com.bralador.asq.client.service.milking.ConsumableComponentCompatibilityService;
import com.bralador.asq.client.service.milking.ConsumableConsumableCompatibilityService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.ConsumableTypeService;
import com.bralador.asq.client.service.milking.DetergentComponentCompatibilityService;
import com.bralador.asq.client.service.milking.DetergentDilutionRateService;
import com.bralador.asq.client.service.milking.DetergentModelCompatibilityService;
import com.bralador.asq.client.service.milking.DetergentService;
import com.bralador.asq.client.service.milking.FilterService;
import com.bralador.asq.client.service.milking.LinerService;
import com.bralador.asq.client.service.milking.OilService;
import com.bralador.asq.client.service.milking.TowelService;
import com.bralador.asq.client.service.milking.TubeService;
import com.bralador.asq.client.service.quotation.ComponentCompatibilityKeyService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.ConsumableConsumableCompatibility;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DetergentComponentCompatibility;
import com.bralador.asq.database.entities.DetergentModelCompatibility;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.Oil;
import com.bralador.asq.database.entities.PhysicalState;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.metadata.ConsumableComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableConsumableCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableTypeRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodComponentCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.DetergentApplicationMethodModelCompatibilityRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;

import java.math.BigDecimal;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance, so the flags, notification buffers and asset
 * list hold state for one sync run only. Fields marked transient are left out if the instance is
 * serialized.
 */
@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {

    @Autowired
    private transient ComponentService componentService;

    @Autowired
    private transient DetergentDilutionRateService detergentDilutionRateService;

    @Autowired
    private transient App2DetService detergentAppplicationMethodService;

    @Autowired
    private transient DetergentModelCompatibilityService detergentModelCompatibilityService;

    @Autowired
    private transient DetergentComponentCompatibilityService detergentComponentCompatibilityService;

    @Autowired
    private QuotationService quotationService;

    @Autowired
    private CustomerService customerService;

    @Autowired
    private transient GroupService groupService;

    /**
     * These flags are set only by processConsumables. The first two gate the rebuilds of the
     * consumable compatibility tables.
     */
    private transient boolean updateConsumableComponents;
    private transient boolean updateConsumableConsumables;
    private transient boolean updateConsumablesAnimalTypes;

    /**
     * Must be assigned before processConsumables runs, which calls isEmpty and append on it.
     */
    private transient StringBuilder articleNotificationText;

    /**
     * Must be assigned before processConsumables runs, which calls isEmpty and append on it.
     */
    private transient StringBuilder quotationNotificationText;

    /**
     * Must be non-null whenever an article number changes. It is scanned for consumable assets
     * pointing at the changed consumable.
     */
    private List<Asset> assets;

    /**
     * With the default timing, both caches are cleared of all entries after the method returns,
     * and nothing is evicted if it throws.
     */
    @Caching(evict = {
        @CacheEvict(value = "consumableType", allEntries = true),
        @CacheEvict(value = "consumableTypes", allEntries = true)
    })
    protected void processConsumableTypes(MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getConsumableTypes())) {

            ConsumableTypeService service = ApplicationContext.getBean(ConsumableTypeService.class);

            ConsumableType record;
            for (ConsumableTypeRestModel model : response.getConsumableTypes()) {
                // Upsert by server id. New records are created with the same id, so the next sync
                // takes the update path for them.
                record = service.getConsumableType(NumericUtils.getLong(model.getId()));
                if (record != null) {
                    record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
                    record.setConsumableEntityTypeId(NumericUtils.getLong(model.getConsumableEntityTypeId()));
                    service.update(record);
                } else {
                    record = new ConsumableType(NumericUtils.getLong(model.getId()), NumericUtils.getLong(model.getTranslationKeyId()),
                            NumericUtils.getLong(model.getConsumableEntityTypeId()));
                    service.create(record);
                }
            }
        }
    }

    private void processConsumables(MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getConsumables())) {

            // Must be updated
            updateConsumableComponents = true;
            updateConsumableConsumables = true;
            updateConsumablesAnimalTypes = true;

            PhysicalStateService physicalStateService = new PhysicalStateService();
            ConsumableService service = ApplicationContext.getBean(ConsumableService.class);
            ConsumableTypeService typeService = ApplicationContext.getBean(ConsumableTypeService.class);
            DetergentService detergentService = ApplicationContext.getBean(DetergentService.class);
            FilterService filterService = new FilterService();
            LinerService linerService = new LinerService();
            OilService oilService = new OilService();
            TubeService tubeService = new TubeService();
            TowelService towelService = ApplicationContext.getBean(TowelService.class);
            CartridgeService cartridgeService = ApplicationContext.getBean(CartridgeService.class);

            Consumable record;
            for (ConsumableRestModel model : response.getConsumables()) {

                boolean update;

                record = service.getConsumable(NumericUtils.getLong(model.getId()));
                if (record != null) {

                    // The comparison ignores case, so a change of case alone produces no notice,
                    // though the new spelling is still stored below. A null article number from
                    // the server counts as a replacement.
                    if(!record.getConsumableArticleNumber().equalsIgnoreCase(model.getArticleNumber())) {
                        // The header is written once per run, before the first replacement.
                        if(articleNotificationText.isEmpty())
                            articleNotificationText.append("The following articles have been replaced: \n");

                        String oldArticleNumber = record.getConsumableArticleNumber();
                        String oldConsumableName = record.getName();

                        String newArticleNumber = model.getArticleNumber();
                        // The name defaults to the locally known translation. A matching entry in
                        // this response overrides it, and with several matches the last one wins.
                        String newConsumableName = Utils.translate(NumericUtils.getLong(model.getTranslationKeyId()));
                        if (!CollectionUtils.isEmpty(response.getMdTranslations())) {
                            for (MdTranslationRestModel mdTranslationModel : response.getMdTranslations()) {
                                if(mdTranslationModel.getTranslationKeyId().equals(model.getTranslationKeyId())) {
                                    newConsumableName = mdTranslationModel.getTranslation();
                                }
                            }
                        }

                        articleNotificationText.append("Old Consumable: ").append(oldArticleNumber).append(' ').append(oldConsumableName).append("\n");
                        articleNotificationText.append("New Consumable: ").append(newArticleNumber).append(' ').append(newConsumableName).append("\n");

                        for(Asset asset: assets) {
                            // Only consumable assets whose consumable id equals the changed
                            // consumable's id are reported.
                            if (asset.getAssetType().equals(Asset.ASSET_TYPE_CONSUMABLE) && asset.getConsumableId().equals(NumericUtils.getLong(model.getId()))) {
                                // The header is written on the first matching asset, even if that
                                // asset's quotation is then not found.
                                if(quotationNotificationText.isEmpty())
                                    quotationNotificationText.append("The following quotations are affected: \n");
                                Quotation quotation = quotationService.getStoredQuotation(asset.getAssetParentQuotationId());
                                if (quotation != null) {
                                    Customer customer = customerService.getCustomer(quotation.getCustomerId());
                                    quotationNotificationText.append("Customer: ");
                                    // A missing customer or name leaves an empty slot, e.g.
                                    // "Customer: , Quotation: Q1".
                                    if (customer != null && customer.getCustomerName() != null)
                                        quotationNotificationText.append(customer.getCustomerName());
                                    quotationNotificationText.append(", Quotation: ").append(quotation.getQuotationName());

                                    Grouping grouping = groupService.getGrouping(asset.getGroupId());
                                    if(grouping != null)
                                        quotationNotificationText.append(", Group: ").append(grouping.getName());

                                    quotationNotificationText.append(", Consumable: ").append(newConsumableName).append("\n");
                                }
                            }
                        }
                    }

                    record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
                    record.setConsumableTypeId(NumericUtils.getLong(model.getConsumableTypeId()));
                    record.setMeasurementUnitId(NumericUtils.getLong(model.getMeasurementUnitId()));
                    // These setters must stay after the comparison above, which reads the stored
                    // article number and name first. Moving them earlier would hide every
                    // replacement.
                    record.setConsumableArticleNumber(model.getArticleNumber());
                    record.setConsumableGrospCode(model.getGrospCode());
                    record.setConsumableQuantityInPackage(model.getQtyInPackage());
                    record.setConsumableStatus(model.getActivityStatusId());
                    service.update(record);

                    // Tells the subtype switch below whether to update an existing subtype row or
                    // create one.
                    update = true;
                } else {
                    record = new Consumable(NumericUtils.getLong(model.getId()), NumericUtils.getLong(model.getTranslationKeyId()),
                            NumericUtils.getLong(model.getConsumableTypeId()), NumericUtils.getLong(model.getMeasurementUnitId()),
                            model.getArticleNumber(), model.getGrospCode(), model.getQtyInPackage(), model.getActivityStatusId());
                    service.create(record);

                    update = false;
                }

                // The subtype is picked from the type stored locally. If the type is unknown, only
                // the base consumable row is written, so types must be synced before consumables.
                final ConsumableType typeRecord = typeService.getConsumableType(record.getConsumableTypeId());
                if (typeRecord != null) {
                    // Entity types: 1 tube, 2 oil, 3 filter, 4/6 detergent, 5 liner, 7 towel, 8 cartridge
                    switch (typeRecord.getConsumableEntityTypeId().intValue()) {
                        case 1: {
                            if (update) {
                                // On update a missing subtype row is not created, so a consumable
                                // stored without one stays without it.
                                final Tube tube = tubeService.getTube(record.getId());
                                if (tube != null) {
                                    tube.setTubeBfrOrFda(model.getBfrFda());
                                    tube.setTubeReplaceFrequency(model.getReplaceFrequency());
                                    tube.setTubeMaxInterval(model.getMaxInterval());
                                    tubeService.update(tube);
                                }
                            } else {
                                // The consumable id serves both as the subtype's own id and as its
                                // link to the consumable.
                                final Tube tube = new Tube(record.getId(), record.getId(), model.getBfrFda(),
                                        model.getReplaceFrequency(), model.getMaxInterval());
                                tubeService.create(tube);
                            }
                            break;
                        }
                        case 2: {
                            if (update) {
                                final Oil oil = oilService.getOil(record.getId());
                                if (oil != null) {
                                    // The response carries no oil fields, so the row is saved
                                    // unchanged.
                                    oilService.update(oil);
                                }
                            } else {
                                final Oil oil = new Oil(record.getId(), record.getId());
                                oilService.create(oil);
                            }
                            break;
                        }
                        case 3: {
                            if (update) {
                                final Filter filter = filterService.getFilter(record.getId());
                                if (filter != null) {
                                    filterService.update(filter);
                                }
                            } else {
                                final Filter filter = new Filter(record.getId(), record.getId());
                                filterService.create(filter);
                            }
                            break;
                        }
                        case 4:
                        case 6: {
                            // Stays empty when the physical state id is not found locally.
                            String powderOrLiq = "";
                            final PhysicalState physicalState = physicalStateService
                                    .getPhysicalState(NumericUtils.getLong(model.getPhysicalStateId()));
                            if (physicalState != null) {
                                powderOrLiq = physicalState.getName();
                            }

                            // Dosing is always written as null, so an update clears any stored
                            // value.
                            final BigDecimal recommendedDosing = null;

                            // Dilution rates and application methods are reset only on this path,
                            // when an existing detergent row is found.
                            if (update) {
                                final Detergent detergent = detergentService.getDetergent(record.getId());
                                if (detergent != null) {
                                    detergent.setDetergentRecommendedDosing(recommendedDosing);
                                    detergent.setDetergentDensityKgLiter(model.getDensity());
                                    detergent.setDetergentPowderOrLiq(powderOrLiq);
                                    detergentService.update(detergent);

                                    // Remove previously set dilution rates and deactivate application methods
                                    detergentDilutionRateService.deleteByDetergentId(detergent.getDetergentId());
                                    detergentAppplicationMethodService
                                            .deactivateByDetergentId(detergent.getDetergentId());
                                }
                            } else {
                                final Detergent detergent = new Detergent(record.getId(), record.getId(),
                                        recommendedDosing, model.getDensity(), powderOrLiq);
                                detergentService.create(detergent);
                            }
                            break;
                        }
                        case 5: {
                            if (update) {
                                Liner liner = linerService.getLiner(record.getId());
                                if (liner != null) {
                                    liner.setLinerBfrOrFda(model.getBfrFda());
                                    liner.setLinerReplaceFrequency(model.getReplaceFrequency());
                                    liner.setLinerMaxInterval(model.getMaxInterval());
                                    liner.setDescriptionTranslationKeyId(
                                            NumericUtils.getLong(model.getDescriptionTranslationKeyId()));
                                    linerService.update(liner);
                                }
                            } else {
                                final Liner liner = new Liner(record.getId(), record.getId(), model.getBfrFda(),
                                        model.getReplaceFrequency(), model.getMaxInterval(),
                                        NumericUtils.getLong(model.getDescriptionTranslationKeyId()));
                                linerService.create(liner);
                            }
                            break;
                        }
                        case 7: {
                            if (update) {
                                Towel towel = towelService.getObject(record.getId());
                                if (towel != null) {
                                    towel.setUsesPerTowel(model.getUsesPerTowel());
                                    towelService.update(towel);
                                }
                            } else {
                                final Towel towel = new Towel(record.getId(), record.getId(), model.getUsesPerTowel());
                                towelService.create(towel);
                            }
                            break;
                        }
                        case 8: {
                            if (update) {
                                Cartridge cartridge = cartridgeService.getObject(record.getId());
                                if (cartridge != null) {
                                    cartridge.setBfrOrFda(model.getBfrFda());
                                    cartridge.setReplaceFrequency(model.getReplaceFrequency());
                                    cartridge.setMaxInterval(model.getMaxInterval());
                                    cartridgeService.update(cartridge);
                                }
                            } else {
                                final Cartridge cartridge = new Cartridge(record.getId(), record.getId(),
                                        model.getBfrFda(), model.getReplaceFrequency(), model.getMaxInterval());
                                cartridgeService.create(cartridge);
                            }

                            // Only this cartridge article also runs processLiners, after its
                            // cartridge row is written. The check is case-sensitive and uses the
                            // article number just stored.
                            if(record.getConsumableArticleNumber().equals("2150004719")) {
                                processLiners(linerService, record, model);
                            }
                            break;
                        }
                        // Other entity types get the base consumable row only.
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    private void postProcessConsumables(MetadataResponse response) throws ServiceException {
        // A null or empty id list deactivates nothing. Otherwise every local consumable missing
        // from the list is set to status 2 rather than deleted. The cost is the local count times
        // the list size.
        if (!CollectionUtils.isEmpty(response.getConsumableIds())) {
            ConsumableService service = ApplicationContext.getBean(ConsumableService.class);
            List<Consumable> consumables = service.getConsumableIds();
            for (Consumable consumable : consumables) {
                boolean isFound = false;
                for (Integer id : response.getConsumableIds()) {
                    // Both sides are compared as int values rather than with equals, which would
                    // never match across different boxed types.
                    if (consumable.getId().intValue() == id.intValue()) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    // The record is reloaded by id before saving. The list above is used only for
                    // the id comparison.
                    Consumable record = service.getConsumable(consumable.getId());
                    if (record != null) {
                        record.setConsumableStatus(2);
                        service.update(record);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the consumable-to-component links. A link is kept only if its consumable, its
     * compatibility key and the key's component all exist locally. Other links are dropped without
     * notice, so consumables must already be stored when this runs.
     */
    private void processConsumablesToComponentCompatibilities(final MetadataResponse response)
            throws ServiceException {
        // Process ConsumablesToComponentCompatibilities only if ConsumableComponents
        // has been updated
        if (updateConsumableComponents) {
            final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            final ConsumableComponentCompatibilityService service = new ConsumableComponentCompatibilityService();
            final ComponentCompatibilityKeyService componentCompatibilityKeyService = new ComponentCompatibilityKeyService();
            ConsumableComponentCompatibility record;
            Consumable consumable;
            Component component;
            ComponentCompatibilityKey componentCompatibilityKey;
            // This is a full replace. All rows are deleted whenever the flag is set, so a response
            // with consumables but a null compatibility list leaves this table empty.
            service.deleteAll();

            if (response.getConsumableComponentCompatibilities() != null) {
                for (ConsumableComponentCompatibilityRestModel model : response
                        .getConsumableComponentCompatibilities()) {
                    consumable = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId()));
                    if (consumable != null) {
                        componentCompatibilityKey = componentCompatibilityKeyService
                                .getComponentCompatibilityKey(NumericUtils.getLong(model.getComponentCompatibilityKeyId()));
                        if (componentCompatibilityKey != null) {
                            component = componentService.getComponent(componentCompatibilityKey.getComponentId());
                            if (component != null) {
                                record = new ConsumableComponentCompatibility(NumericUtils.getLong(model.getConsumableId()),
                                        NumericUtils.getLong(model.getComponentCompatibilityKeyId()));
                                service.create(record);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the consumable-to-consumable links, keeping a pair only if both consumables exist
     * locally. Runs only when consumables were received, and then replaces the whole table.
     */
    private void processConsumablesToConsumableCompatibilities(final MetadataResponse response)
            throws ServiceException {
        // Process ConsumablesToConsumableCompatibilities only if ConsumableConsumables
        // has been updated
        if (updateConsumableConsumables) {
            final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);
            final ConsumableConsumableCompatibilityService service = new ConsumableConsumableCompatibilityService();
            ConsumableConsumableCompatibility record;
            Consumable consumable1;
            Consumable consumable2;
            // Deleted even if the response list is null, which leaves no links.
            service.deleteAll();

            if (response.getConsumableConsumableCompatibilities() != null) {
                for (ConsumableConsumableCompatibilityRestModel model : response
                        .getConsumableConsumableCompatibilities()) {
                    consumable1 = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId1()));
                    consumable2 = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId2()));
                    if (consumable1 != null && consumable2 != null) {
                        record = new ConsumableConsumableCompatibility(NumericUtils.getLong(model.getConsumableId1()),
                                NumericUtils.getLong(model.getConsumableId2()));
                        service.create(record);
                    }
                }
            }
        }
    }

    private void processDetergentToComponentCompatibilities(final MetadataResponse response)
            throws ServiceException {

        // This is an unconditional full replace, unlike the consumable compatibilities, so a null
        // list leaves the table empty. Entries missing either id are skipped, and no check is made
        // that the ids exist locally.
        detergentComponentCompatibilityService.deleteAll();

        if (response.getDetergentApplicationMethodComponentCompatibilities() != null) {
            for (DetergentApplicationMethodComponentCompatibilityRestModel model : response
                    .getDetergentApplicationMethodComponentCompatibilities()) {
                if (model.getDetergentApplicationMethodId() != null && model.getComponentId() != null) {
                    detergentComponentCompatibilityService.create(new DetergentComponentCompatibility(
                            NumericUtils.getLong(model.getDetergentApplicationMethodId()), NumericUtils.getLong(model.getComponentId())));
                }
            }
        }
    }

    private void processDetergentToModelCompatibilities(final MetadataResponse response)
            throws ServiceException {

        // Same replace rule as the detergent component compatibilities: everything is deleted
        // first, and only entries with both ids set are recreated.
        detergentModelCompatibilityService.deleteAll();

        if (response.getDetergentApplicationMethodModelCompatibilities() != null) {
            for (DetergentApplicationMethodModelCompatibilityRestModel model : response
                    .getDetergentApplicationMethodModelCompatibilities()) {
                if (model.getDetergentApplicationMethodId() != null && model.getModelId() != null) {
                    detergentModelCompatibilityService.create(new DetergentModelCompatibility(
                            NumericUtils.getLong(model.getDetergentApplicationMethodId()), NumericUtils.getLong(model.getModelId())));
                }
            }
        }
    }

}
