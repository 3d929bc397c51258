package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.AnimalTypeService;
import com.bralador.asq.client.service.ComponentAnimalTypeService;
import com.bralador.asq.client.service.ConsumableAnimalTypeService;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.ModelAnimalTypeService;
import com.bralador.asq.client.service.StyleAnimalTypeService;
import com.bralador.asq.client.service.TypeAnimalTypeService;
import com.bralador.asq.client.service.milking.ConsumableService;
import com.bralador.asq.client.service.milking.LinerGuideParameterService;
import com.bralador.asq.client.service.milking.LinerGuideScoreService;
import com.bralador.asq.client.service.milking.LinerParameterValueService;
import com.bralador.asq.client.service.milking.QuotationDetergentService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.ModelService;
import com.bralador.asq.client.service.quotation.StyleService;
import com.bralador.asq.client.service.quotation.TemplateDetergentService;
import com.bralador.asq.client.service.quotation.TypeService;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentAnimalType;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableAnimalType;
import com.bralador.asq.database.entities.GroupConsumableType;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.LinerGuideScore;
import com.bralador.asq.database.entities.LinerParameterValue;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.ModelAnimalType;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.StyleAnimalType;
import com.bralador.asq.database.entities.TypeAnimalType;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.GroupConsumableTypeRestModel;
import com.bralador.asq.rest.model.metadata.AnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ComponentAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.LinerGuideParameterRestModel;
import com.bralador.asq.rest.model.metadata.LinerGuideScoreRestModel;
import com.bralador.asq.rest.model.metadata.LinerParameterValueRestModel;
import com.bralador.asq.rest.model.metadata.ModelAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.SystemStyleAnimalTypeRestModel;
import com.bralador.asq.rest.model.metadata.SystemTypeAnimalTypeRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {
    /**
     * Holds the ids of inactive components for this instance until it is cleared; since it is a
     * set, an id seen twice is stored once.
     */
    private final Set<Long> inactiveComponentsIds = new HashSet<>();

    @Autowired
    private transient GroupConsumableTypeService groupConsumableTypeService;

    @Autowired
    private transient QuotationDetergentService quotationDetergentService;

    @Autowired
    private transient TemplateDetergentService templateDetergentService;

    @Autowired
    private transient LinerGuideParameterService linerGuideParameterService;

    @Autowired
    private transient LinerGuideScoreService linerGuideScoreService;

    @Autowired
    private transient LinerParameterValueService linerParameterValueService;

    @Autowired
    private transient ConsumableAnimalTypeService consumableAnimalTypeService;

    /**
     * These flags decide whether each relation step replaces its stored rows; while a flag is
     * false the matching step does nothing.
     */
    private transient boolean updateSystemStylesAnimalTypes;
    private transient boolean updateSystemTypesAnimalTypes;
    private transient boolean updateModelsAnimalTypes;
    private transient boolean updateComponentsAnimalTypes;
    private transient boolean updateConsumablesAnimalTypes;

    /**
     * Gates postProcessDilutionRates; while it is false, missing dilution rates are not filled in.
     */
    private transient boolean dilutionRatesUpdated;
    /**
     * Method used to obtain the GroupConsumableTypes from the MetadataResponse object 
     * and if these are present then push them to the local database.
     *
     * @param response MetadataResponse entity.
     * @throws com.bralador.asq.client.web.service.ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processGroupConsumableTypes(MetadataResponse response) throws ServiceException {
        // Unlike the liner and animal type steps, there is no lookup of existing rows here: every
        // entry in the response is passed straight to create.
        final List<GroupConsumableTypeRestModel> groupConsumableTypes = response.getGroupConsumableTypes();
        // An empty response list does nothing here, so no stored rows are removed.
        if (!CollectionUtils.isEmpty(groupConsumableTypes)) {
            // save new data ...
            for (final GroupConsumableTypeRestModel model: groupConsumableTypes) {
                final GroupConsumableType record = new GroupConsumableType();
                record.setId(NumericUtils.getLong(model.getId()));
                record.setGroupId(NumericUtils.getLong(model.getGroupId()));
                record.setConsumableTypeId(NumericUtils.getLong(model.getConsumableTypeId()));
                record.setSubsystemId(NumericUtils.getLong(model.getSubsystemId()));
                record.setCalculationType(model.getCalculationType());
                record.setMultiplyByInput(model.isMultiplyByInput());
                record.setMeasurementUnitId(NumericUtils.getLong(model.getMeasurementUnitId()));
                record.setConsumptionInterval(model.getConsumptionInterval());
                record.setConsumptionUnit(model.getConsumptionUnit());
                record.setFormula(model.getFormulaStr());

                // Each entry is passed to create in response order.
                groupConsumableTypeService.create(record);
            }
        }
    }

    /**
     * Method aligns the existing liner guide parameters from the local database
     * with the information received from the server: unknown entries are created,
     * existing ones are updated.
     *  
     * @param response MetadataResponse where the updated liner guide parameters entry is stored 
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    @Caching(evict = { @CacheEvict(value = "allLinerGuideParameters", allEntries = true) })
    protected void processLinerGuideParameters(MetadataResponse response) throws ServiceException {
        // allEntries on the eviction empties the whole allLinerGuideParameters cache, because any
        // entry in the list may be new or changed.
        if (!CollectionUtils.isEmpty(response.getLinerGuideParameters())) {
            for (final LinerGuideParameterRestModel model: response.getLinerGuideParameters()) {
                // Upsert keyed by the server id: an unknown id is created with that id, a known
                // one is overwritten field by field.
                LinerGuideParameter record = linerGuideParameterService.getLinerGuideParameter(NumericUtils.getLong(model.getId()));
                if (record == null) {
                    record = new LinerGuideParameter(
                            NumericUtils.getLong(model.getId()), NumericUtils.getLong(model.getTranslationKeyId()), model.getDescription(),
                            model.getParameterType(), model.getValueType());
                    // The new record reuses the server id, so later syncs find it again by the
                    // same id.
                    linerGuideParameterService.create(record);
                } else {
                    record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
                    record.setDescription(model.getDescription());
                    record.setParameterType(model.getParameterType());
                    record.setValueType(model.getValueType());
                    linerGuideParameterService.update(record);
                }
            }
        }
    }

    /**
     * Method performs the update of "liner guide scores" entries received from the MetadataResponse.
     * 
     * @param response MetadataResponse where the liner guide scores entries are stored.
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    @Caching(evict = { @CacheEvict(value = "allLinerGuideScores", allEntries = true) })
    protected void processLinerGuideScores(MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getLinerGuideScores())) {
            for (final LinerGuideScoreRestModel model: response.getLinerGuideScores()) {
                // Same upsert by server id as for the liner guide parameters.
                LinerGuideScore record = linerGuideScoreService.getLinerGuideScore(NumericUtils.getLong(model.getId()));
                if (record == null) {
                    record = new LinerGuideScore(NumericUtils.getLong(model.getId()),
                            NumericUtils.getLong(model.getLinerGuideParameterId()), model.getScore());
                    linerGuideScoreService.create(record);
                } else {
                    // Only the score is refreshed. The parameter id set when the row was first
                    // created is kept even if the server now sends another one.
                    record.setScore(model.getScore());
                    linerGuideScoreService.update(record);
                }
            }
        }
    }

    /**
     * Method performs the parsing of liner parameter values received from MetadataResponse.
     * If these are not empty then they are stored in local DB.
     * 
     * @param response MetadataResponse object where the liner parameter value entries are stored.
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processLinerParameterValues(MetadataResponse response) throws ServiceException {
        if (!CollectionUtils.isEmpty(response.getLinerParameterValues())) {
            for (final LinerParameterValueRestModel model: response.getLinerParameterValues()) {
                // Same upsert by server id; a new record takes all four ids from the response.
                LinerParameterValue record = linerParameterValueService.getLinerParameterValue(NumericUtils.getLong(model.getId()));
                if (record == null) {
                    record = new LinerParameterValue(NumericUtils.getLong(model.getId()),
                            NumericUtils.getLong(model.getConsumableId()), NumericUtils.getLong(model.getLinerGuideParameterId()),
                            NumericUtils.getLong(model.getValueParameterId()), model.getValue());
                    linerParameterValueService.create(record);
                } else {
                    // The consumable and liner guide parameter ids stay as first created; only the
                    // value parameter id and the value are refreshed.
                    record.setValueParameterId(NumericUtils.getLong(model.getValueParameterId()));
                    record.setValue(model.getValue());
                    linerParameterValueService.update(record);
                }
            }
        }
    }

    @Autowired
    private transient AnimalTypeService animalTypeService;
    /**
     * Method used to obtain the AnimalTypes from the MetadataResponse object and if
     * these are present then merge them into the local database.
     * 
     * @param response MetadataResponse entity.
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processAnimalTypes(MetadataResponse response) throws ServiceException {
        // Other steps look up animal types by id and skip relations whose animal type is missing,
        // so this merge has to run before them.
        final List<AnimalTypeRestModel> animalTypes = response.getAnimalTypes();
        if (!CollectionUtils.isEmpty(animalTypes)) {
            for (AnimalTypeRestModel model: animalTypes) {
                // An existing row keeps its id and has description, translation key and default
                // flag overwritten; an unknown id is created with the server id.
                AnimalType record = animalTypeService.getAnimalType(NumericUtils.getLong(model.getId()));
                if (record != null) {
                    record.setDescription(model.getDescription());
                    record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
                    record.setDefaultAnimalType(model.getDefaultAnimalType());

                    animalTypeService.update(record);
                } else {
                    record = new AnimalType(NumericUtils.getLong(model.getId()),
                            model.getDescription(), NumericUtils.getLong(model.getTranslationKeyId()),
                            model.getDefaultAnimalType());

                    animalTypeService.create(record);
                }
            }
        }
    }

    @Autowired
    private transient StyleAnimalTypeService styleAnimalTypeService;
    /**
     * Method used to get the new established system styles to animal types relations 
     * from the MetadataResponse and if these are valid store them in the local database.
     *
     * @param response MetadataResponse where the new system styles to animal types relations are found.
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processSystemStylesToAnimalTypes(MetadataResponse response) throws ServiceException {
        // When this flag is false the stored style relations are left exactly as they are. When it
        // is true every row is deleted first and then rebuilt from the response, so a null list
        // leaves the table empty.
        if (updateSystemStylesAnimalTypes) {
            final StyleService styleService = new StyleService();
            styleAnimalTypeService.deleteStylesAnimalTypes();

            if (response.getStylesAnimals() != null) {
                // collect the styles to animal types relations ...
                for (SystemStyleAnimalTypeRestModel model : response.getStylesAnimals()) {
                    final QuotationStyle style = styleService.getStyle(NumericUtils.getLong(model.getSystemStyleId()));
                    final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

                    // A pair is kept only when both the style and the animal type already exist
                    // locally; any other pair is dropped without an error. Animal types therefore
                    // have to be merged before this step, or valid pairs are lost.
                    if (style != null && animalType != null) {
                        final StyleAnimalType record = new StyleAnimalType(NumericUtils.getLong(model.getSystemStyleId()),
                                NumericUtils.getLong(model.getAnimalTypeId()));

                        styleAnimalTypeService.create(record);
                    }
                }
            }
        }
    }

    @Autowired
    private transient TypeAnimalTypeService typeAnimalTypeService;
    /**
     * Method used to get the new established system types to animal types relations 
     * from the MetadataResponse and if these are valid store them in the local database.
     * 
     * @param response MetadataResponse where the new system types to animal types relations are found.
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processSystemTypesToAnimalTypes(MetadataResponse response) throws ServiceException {
        // Same replace-all rule as for styles: a false flag leaves the rows alone, a true flag
        // clears them, and a null list leaves none.
        if (updateSystemTypesAnimalTypes) {
            final TypeService typeService = new TypeService();
            typeAnimalTypeService.deleteTypesAnimalTypes();

            if (response.getTypesAnimals() != null) {
                // collect the types to animal types relations ...
                for (SystemTypeAnimalTypeRestModel model: response.getTypesAnimals()) {
                    final QuotationType type = typeService.getType(NumericUtils.getLong(model.getSystemTypeId()));
                    final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

                    // Pairs whose type or animal type is not stored locally are skipped silently,
                    // so this step depends on animal types being merged first.
                    if (type != null && animalType != null) {
                        final TypeAnimalType record = new TypeAnimalType(NumericUtils.getLong(model.getSystemTypeId()),
                                NumericUtils.getLong(model.getAnimalTypeId()));

                        typeAnimalTypeService.create(record);
                    }
                }
            }
        }
    }

    @Autowired
    private transient ModelAnimalTypeService modelAnimalTypeService;
    /**
     * Method build the new models to animal types relations from the MetadataResponse 
     * entity and if these are valid then replaces their copies in the local database.
     * 
     * @param response MetadataResponse where the new models to animal types relations are found.
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processModelsToAnimalTypes(MetadataResponse response) throws ServiceException {
        // Same replace-all rule: the existing model relations are deleted before anything is read
        // from the response.
        if (updateModelsAnimalTypes) {
            final ModelService modelService = new ModelService();
            modelAnimalTypeService.deleteModelsAnimalTypes();

            if (response.getModelsAnimals() != null) {
                // collect the models to animal types relations ...
                for (ModelAnimalTypeRestModel model: response.getModelsAnimals()) {
                    final Model systemModel = modelService.getModel(NumericUtils.getLong(model.getModelId()));
                    final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

                    // Only pairs whose model and animal type both exist locally are recreated; the
                    // rest are dropped without notice.
                    if (systemModel != null && animalType != null) {
                        final ModelAnimalType record = new ModelAnimalType(NumericUtils.getLong(model.getModelId()),
                                NumericUtils.getLong(model.getAnimalTypeId()));

                        modelAnimalTypeService.create(record);
                    }
                }
            }
        }
    }

    @Autowired
    private transient ComponentService componentService;
    @Autowired
    private transient ComponentAnimalTypeService componentAnimalTypeService;    
    /**
     * Method used to obtain the new components to animal types relations from the MetadataResponse 
     * and if these are valid it stores them in the local database.
     * 
     * @param response MetadataResponse where the new components to animal types relations are found.
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processComponentsToAnimalTypes(MetadataResponse response) throws ServiceException {
        // Same replace-all rule: with the flag set, all component relations are removed even if
        // the response brings none back.
        if (updateComponentsAnimalTypes) {
            componentAnimalTypeService.deleteComponentsAnimalTypes();

            if (response.getComponentsAnimals() != null) {
                // collect the components to animal types relations ...
                for (ComponentAnimalTypeRestModel model: response.getComponentsAnimals()) {
                    final Component component = componentService.getComponent(NumericUtils.getLong(model.getComponentId()));
                    final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

                    // Components are looked up through the injected service; a pair whose
                    // component or animal type is missing is skipped.
                    if (component != null && animalType != null) {
                        final ComponentAnimalType record = new ComponentAnimalType(NumericUtils.getLong(model.getComponentId()),
                                NumericUtils.getLong(model.getAnimalTypeId()));

                        componentAnimalTypeService.create(record);
                    }
                }
            }
        }
    }

    /**
     * Method used to obtain the consumables to animal types relations from the 
     * MetadataResponse and if these are valid then stores them in the local database.
     * 
     * @param response MetadataResponse object where the consumable to animal types relations are found.
     * 
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void processConsumablesToAnimalTypes(MetadataResponse response) throws ServiceException {
        // Same replace-all rule: the delete runs before the null check, so a flagged sync with no
        // list clears every consumable relation.
        if (updateConsumablesAnimalTypes) {
            consumableAnimalTypeService.deleteConsumablesAnimalTypes();

            if (response.getConsumablesAnimals() != null) {
                // The consumable service is fetched from the application context only when there
                // are relations to check.
                final ConsumableService consumableService = ApplicationContext.getBean(ConsumableService.class);

                // collect the consumables to animal types relations ...
                for (ConsumableAnimalTypeRestModel model: response.getConsumablesAnimals()) {
                    final Consumable consumable = consumableService.getConsumable(NumericUtils.getLong(model.getConsumableId()));
                    final AnimalType animalType = animalTypeService.getAnimalType(NumericUtils.getLong(model.getAnimalTypeId()));

                    // Pairs with an unknown consumable or animal type are dropped, so consumables
                    // and animal types must already be stored.
                    if (consumable != null && animalType != null) {
                        final ConsumableAnimalType record = new ConsumableAnimalType(NumericUtils.getLong(model.getConsumableId()),
                                NumericUtils.getLong(model.getAnimalTypeId()));

                        consumableAnimalTypeService.create(record);
                    }
                }
            }
        }
    }
    /**
     * Method take the post processing actions after the dilution rates synchronization step.
     * 
     * @throws ServiceException Exception for the cases when an exception was thrown in invoked remote service call.
     */
    private void postProcessDilutionRates() throws ServiceException {
        // Runs only when a dilution rate sync has set the flag, so user-defined quotations and
        // templates are filled in only after new rates exist.
        if (dilutionRatesUpdated) {
            // check if missing the user defined quotations dilution rates...
            quotationDetergentService.updateMissingDilutionRates();
            // check if missing the user defined quotation templates dilutions rates...
            templateDetergentService.updateMissingDilutionRates();
        }
    }
    // tracks the ids of the inactive components found during the sync process ...
    /**
     * Method used to keep track of an inactive component id found while processing the components data creation and update.
     * 
     * @param componentId Long object representing the inactive component unique identifier
     */
    private void addInactiveComponentId(Long componentId) {
        // Adding an id that is already present leaves the set unchanged.
        inactiveComponentsIds.add(componentId);
    }
    /**
     * Method clears the inactive components ids collector.
     */
    private void clearInactiveComponentsIds() {
        // Ids stay collected for the life of the instance until this is called.
        inactiveComponentsIds.clear();
    }
    /**
     * Method used to verify if a particular component has or not an inactive status.
     * 
     * @param componentId Long instance representing the possible inactive component unique identifier.
     * 
     * @return <code>true</code> - the specified component id was located in the inactive components ids collector.
     */
    private boolean isExistsInactiveComponentId(Long componentId) {
        // Matches by Long value, so any Long instance with the same number is found.
        return inactiveComponentsIds.contains(componentId);
    }
}
