package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.CurrencyService;
import com.bralador.asq.client.service.GroupConsumableTypeService;
import com.bralador.asq.client.service.PublishService;
import com.bralador.asq.client.service.milking.ConsumableEntityTypeService;
import com.bralador.asq.client.service.quotation.ComponentCompatibilityKeyService;
import com.bralador.asq.client.service.quotation.ComponentService;
import com.bralador.asq.client.service.quotation.GroupService;
import com.bralador.asq.client.service.quotation.GroupingService;
import com.bralador.asq.client.service.quotation.ModelService;
import com.bralador.asq.client.service.quotation.QuotationService;
import com.bralador.asq.client.service.quotation.VisitTypeService;
import com.bralador.asq.client.service.quotation.VisitTypeSystemService;
import com.bralador.asq.client.service.site.CustomerService;
import com.bralador.asq.client.service.site.RoleService;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.web.service.GenericRemoteService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Publish;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Role;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.database.entities.VisitTypeSystem;
import com.bralador.asq.rest.MetadataResponse;
import com.bralador.asq.rest.model.metadata.ComponentCompatibilityKeyRestModel;
import com.bralador.asq.rest.model.metadata.ComponentRestModel;
import com.bralador.asq.rest.model.metadata.ConsumableEntityTypeRestModel;
import com.bralador.asq.rest.model.metadata.ContactRoleRestModel;
import com.bralador.asq.rest.model.metadata.CurrencyRestModel;
import com.bralador.asq.rest.model.metadata.GroupRestModel;
import com.bralador.asq.rest.model.metadata.MaintenanceVisitTypeRestModel;
import com.bralador.asq.rest.model.metadata.MaintenanceVisitTypeSystemRestModel;
import com.bralador.asq.rest.model.metadata.MdTranslationRestModel;
import com.bralador.asq.rest.model.metadata.ModelRestModel;
import com.bralador.asq.rest.model.metadata.PublishRestModel;
import com.bralador.asq.utils.CollectionUtils;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.XMLDateUtils;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the flags, notification builders and
 * assets below are never shared between two syncs.
 */
@Service("syncService")
@Scope("prototype")
public class SyncServiceImpl extends GenericRemoteService implements SyncService {
	@Autowired
	private transient VisitTypeSystemService visitTypeSystemService;
	@Autowired
	private transient ComponentService componentService;
	@Autowired
	private transient GroupConsumableTypeService groupConsumableTypeService;
	@Autowired
	private QuotationService quotationService;
	@Autowired
	private CustomerService customerService;
	@Autowired
	private transient GroupService groupService;
	/**
	 * The update flags are only ever set to true in this class, by the process methods when their
	 * list in the response is non-empty. Nothing here resets them, so a reused instance keeps
	 * earlier results.
	 */
	private transient boolean updateSystemTypeModels = false;
	private transient boolean updateModelGroups = false;
	private transient boolean updateGroupSubSystems = false;
	private transient boolean updateComponentComponents = false;
	private transient boolean updateComponentModels = false;
	private transient boolean updateComponentSystemTypes = false;
	private transient boolean updateConsumableComponents = false;
	private transient boolean updateModelsAnimalTypes = false;
	private transient boolean updateComponentsAnimalTypes = false;
	/**
	 * Both builders must be created before processComponents runs. Each gets its header line only
	 * while still empty, so the header is written once however many articles or quotations follow.
	 */
	private transient StringBuilder articleNotificationText;
	private transient StringBuilder quotationNotificationText;
	/**
	 * Must be non-null whenever a synced component changes its article number; it is scanned for
	 * component assets that point at that component.
	 */
	private List<Asset> assets;

	/**
	 * A key is stored only when its component and grouping already exist locally; keys for unknown
	 * ids are skipped silently. Components and groups from the same response must therefore be
	 * processed first, or their new keys are lost.
	 */
	private void processComponentCompatibilityKeys(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getComponentCompatibilityKeys())) {
			updateComponentComponents = true;
			updateComponentModels = true;
			updateComponentSystemTypes = true;

			GroupingService groupingService = new GroupingService();
			ComponentCompatibilityKeyService service = new ComponentCompatibilityKeyService();
			for(ComponentCompatibilityKeyRestModel model : response.getComponentCompatibilityKeys()) {
				Component component = componentService.getComponent(NumericUtils.getLong(model.getComponentId()));
				Grouping grouping = groupingService.getGrouping(NumericUtils.getLong(model.getGroupId()));

				if(component != null && grouping!=null) {
					// Upsert by key id: an existing key gets its component and group replaced,
					// otherwise it is created with the response's id.
					ComponentCompatibilityKey record = service.getComponentCompatibilityKey(NumericUtils.getLong(model.getId()));

					if (record != null) {
						record.setComponentId(NumericUtils.getLong(model.getComponentId()));
						record.setGroupId(NumericUtils.getLong(model.getGroupId()));
						service.update(record);
					} else {
						record = new ComponentCompatibilityKey(
								NumericUtils.getLong(model.getId()),
								NumericUtils.getLong(model.getComponentId()),
								NumericUtils.getLong(model.getGroupId())
						);
						service.create(record);
					}
				}
			}
		}
	}

	/**
	 * Upserts components by id. When an existing component's article number changes, the
	 * replacement and every stored quotation using that component are listed in the notification
	 * texts.
	 */
	private void processComponents(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getComponents())) {
			updateComponentComponents = true;
			updateComponentModels = true;
			updateComponentSystemTypes = true;
			updateConsumableComponents = true;
			updateComponentsAnimalTypes = true;
			for(ComponentRestModel model : response.getComponents()) {
				Component record = componentService.getComponent(NumericUtils.getLong(model.getId()));
				if(record != null) {

					// The comparison ignores case, so a change in case alone adds no notification,
					// though the new spelling is still saved below. The stored article number must
					// not be null here.
					if(!record.getArticleNumber().equalsIgnoreCase(model.getArticleNumber())) {
						if(articleNotificationText.isEmpty()){
							articleNotificationText.append("The following articles have been replaced: \n");
						}
						String oldArticleNumber = record.getArticleNumber();
						final String oldComponentName = record.getName();
						final String newArticleNumber = model.getArticleNumber();
						// The translation already stored locally is the default. A translation for
						// the same key in this response takes precedence, and if several match,
						// the last one wins.
						String newComponentName =  Utils.translate(NumericUtils.getLong(model.getTranslationKeyId()));
						List<MdTranslationRestModel> mdTranslation = response.getMdTranslations();
						if(!CollectionUtils.isEmpty(mdTranslation)){
							for (MdTranslationRestModel mdTranslationModel : mdTranslation) {

								if(mdTranslationModel.getTranslationKeyId().equals(model.getTranslationKeyId())){
									newComponentName  = mdTranslationModel.getTranslation();
								}

							}
						}

						articleNotificationText.append("Old Component: ").append(oldArticleNumber).append(' ').append(oldComponentName).append("\n");
						articleNotificationText.append("New Component: ").append(newArticleNumber).append(' ').append(newComponentName).append("\n");

						// Check if any existing quotations are affected:
						for(Asset asset : assets) {
							// Only component-type assets whose component id equals the synced
							// component count as affected.
							if(asset.getAssetType().equals(Asset.ASSET_TYPE_COMPONENT) && asset.getAssetComponentId().equals(NumericUtils.getLong(model.getId()))) {

								if(quotationNotificationText.isEmpty()){
									quotationNotificationText.append("The following quotations are affected: \n");
								}

								// Assets whose parent quotation is no longer stored add nothing,
								// but the header above is still written.
								Quotation quotation = quotationService.getStoredQuotation(asset.getAssetParentQuotationId());
								if(quotation!= null) {
									final Customer customer = customerService.getCustomer(quotation.getCustomerId());
									quotationNotificationText.append("Customer: ");
									// Without a customer or customer name the line still starts
									// with "Customer: " and goes straight on to the quotation.
									if(customer!=null && customer.getCustomerName() != null){
										quotationNotificationText.append(customer.getCustomerName());
									}
									quotationNotificationText.append(", Quotation: ").append(quotation.getQuotationName());
									Grouping grouping = groupService.getGrouping(asset.getGroupId());
									if(grouping!=null) {
										quotationNotificationText.append(", Group: ").append(grouping.getName());
									}
									// The quotation line shows the new component name, not the
									// replaced one.
									quotationNotificationText.append(", Component: ").append(newComponentName).append("\n");
								}

							}
						}

					}

					record.setArticleNumber(model.getArticleNumber());
					record.setComponentStatus(model.getActivityStatusId());
					record.setComponentCapacity(model.getCapacity());
					record.setComponentConsumption(model.getConsumption());
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setSubsystemId(NumericUtils.getLong(model.getSubSystemId()));
					record.setInstallationDateEditable(model.getInstallationDate());
					record.setCountEditable(model.getCountRequired());
					record.setDefaultCountFormula(model.getDefaultCountFormulaValue());
					record.setSupplementaryCountEditable(model.isSupplementaryCountRequired());
					record.setSupplementaryDefaultCountFormula(model.getSupplementaryDefaultCountFormulaValue());
					record.setDefaultCleaningVolume(model.getDefaultCleaningVolume());
					record.setDefaultDisinfectionVolume(model.getDefaultDisinfectionVolume());
					record.setPulsatorIncluded(model.isPulsatorIncluded());
					record.setAcrIncluded(model.isAcrIncluded());
					// The rating from the response fills the favorite only while the local value
					// is null or zero. A non-zero local favorite survives every sync.
					if((record.getFavorite() == null) || (record.getFavorite().intValue()==0)){
						record.setFavorite(model.getRating());
					}
					record.setExcludeEmergencyServiceCountry(model.getExcludeEmergencyServiceCountry());
					record.setSupportContractAvailable(model.getSupportContractAvailable());
					record.setModelKey(model.getModelKey());
					componentService.update(record);
				} else {
					// Cleaning and disinfection volumes, favorite, emergency-country exclusion and
					// model key are not constructor arguments and are set afterwards.
					record = new Component(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							NumericUtils.getLong(model.getSubSystemId()),
							model.getArticleNumber(),
							model.getActivityStatusId(),
							model.getCapacity(),
							model.getConsumption(),
							model.getInstallationDate(),
							model.getCountRequired(),
							model.getDefaultCountFormulaValue(),
							model.isSupplementaryCountRequired(),
							model.getSupplementaryDefaultCountFormulaValue(),
							model.getSupportContractAvailable(),
							model.isPulsatorIncluded(),
							model.isAcrIncluded()
							);
					record.setDefaultCleaningVolume(model.getDefaultCleaningVolume());
					record.setDefaultDisinfectionVolume(model.getDefaultDisinfectionVolume());
					record.setFavorite(model.getRating());
					record.setExcludeEmergencyServiceCountry(model.getExcludeEmergencyServiceCountry());
					record.setModelKey(model.getModelKey());
					componentService.create(record);
				}
			}
		}
	}

	/**
	 * A null or empty id list skips this step entirely. An absent list therefore never deactivates
	 * every component.
	 */
	private void postProcessComponents(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getComponentIds())) {
			final List<Component> components = componentService.getComponents();
			for(Component component : components) {
				// Components missing from the response's id list are set as inactive
				boolean isFound = false;

				// Ids are compared by their int values, one linear scan of the response list per
				// stored component.
				for(Integer id : response.getComponentIds()) {
					if(component.getId().intValue() == id.intValue()) {
						isFound = true;
						break;
					}
				}

				if(!isFound) {
					// The component is reloaded by id before its status is changed.
					Component record = componentService.getComponent(component.getId());
					if(record != null) {
						record.setComponentStatus(2);
						componentService.update(record);
						// This passes getComponentId(), not the getId() value used for the lookup.
						addInactiveComponentId(component.getComponentId());
					}
				}
			}
		}
	}

	/**
	 * Upserts groupings by id. For an existing grouping all of its group consumable types are
	 * deleted after the update, and nothing in this method recreates them.
	 */
	private void processGroups(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getGroups())) {
			updateModelGroups = true;
			updateGroupSubSystems = true;
			GroupingService service = new GroupingService();
			for(GroupRestModel model : response.getGroups()) {
				Grouping record = service.getGrouping(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setGroupingStatus(model.getActivityStatusId());
					record.setGroupingType(model.getGroupType());
					service.update(record);
					groupConsumableTypeService.deleteGroupConsumableTypes(record.getGroupingId());
				} else {
					record = new Grouping(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getActivityStatusId(),
							model.getGroupType());
					service.create(record);
				}
			}
		}
	}

	/**
	 * With Spring's defaults the caches are cleared only after the method returns normally, and
	 * only when it is called through the Spring proxy. An exception or a call from inside this
	 * class leaves them as they were.
	 */
	@Caching(evict = { @CacheEvict(value = "model", allEntries = true),
					   @CacheEvict(value = "models", allEntries = true),
					   @CacheEvict(value = "allModels", allEntries = true) })
	protected void processModels(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getModels())) {
			updateSystemTypeModels = true;
			updateModelGroups = true;
			updateComponentModels = true;
			updateModelsAnimalTypes = true;
			ModelService service = new ModelService();
			for(ModelRestModel model : response.getModels()) {
				Model record = service.getModel(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setModelStatus(model.getActivityStatusId());
					service.update(record);
				} else {
					record = new Model(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getActivityStatusId());
					service.create(record);
				}
			}
		}
	}

	/**
	 * publishName must be non-null. Only entries with exactly that name are applied, and if
	 * several share it, each one overwrites the last. A null list is skipped, and an empty one
	 * simply does nothing.
	 */
	private void processPublishes(MetadataResponse response, PublishService publishService, String publishName) throws ServiceException {
		if(response.getPublishes() != null) {
			for(PublishRestModel model : response.getPublishes()) {
				if(publishName.equals(model.getName())) {
					Publish record = publishService.getPublish(publishName);
					if(record != null) {
						record.setTs(XMLDateUtils.toTimestamp(model.getTs()));
						// The update-available flag is copied from the response only for an
						// existing record. A newly created record gets just the name and
						// timestamp.
						record.setUpdateAvailable(response.isUpdates());
						publishService.update(record);
					} else {
						record = new Publish(publishName, XMLDateUtils.toTimestamp(model.getTs()));
						publishService.create(record);
					}
				}
			}

		}
	}

	/**
	 * Roles carry only a translation key, so that is the only field refreshed on update.
	 */
	@Caching(evict = { @CacheEvict(value = "role", allEntries = true),
				       @CacheEvict(value = "allRoles", allEntries = true)})
	protected void processContactRoles(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getContactRoles())) {
			RoleService service = new RoleService();
			for(ContactRoleRestModel model : response.getContactRoles()) {
				Role record = service.getRole(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					service.update(record);
				} else {
					record = new Role(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()));
					service.create(record);
				}
			}
		}
	}

	@Caching(evict = { @CacheEvict(value = "maintenanceVisitTypes", allEntries = true ), @CacheEvict(value = "allowedVisitTypes", allEntries = true ) })
	protected void processMaintenanceVisitTypes(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getMaintenanceVisitTypes())) {
			VisitTypeService service = new VisitTypeService();
			for(MaintenanceVisitTypeRestModel model : response.getMaintenanceVisitTypes()) {
				VisitType record = service.getVisitType(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setVisitFrequency(model.getVisitFrequency());
					record.setVisitFrequencyUnitId(NumericUtils.getLong(model.getVisitFrequencyUnitId()));
					record.setInitialVisitAllowed(model.getInitialVisitAllowed());
					record.setOrdnum(model.getOrdnum());
					service.update(record);
				} else {
					record = new VisitType(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getVisitFrequency(),
							NumericUtils.getLong(model.getVisitFrequencyUnitId()),
							model.getInitialVisitAllowed(),
							model.getOrdnum());
					service.create(record);
				}
			}
		}
	}

	/**
	 * A visit type system is found by the pair of visit type id and system id. The model id is the
	 * only field an update changes.
	 */
	@Caching(evict = { @CacheEvict(value = "maintenanceVisitTypeSystems", allEntries = true ) })
	protected void processMaintenanceVisitTypeSystems(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getMaintenanceVisitTypeSystems())) {
			for(MaintenanceVisitTypeSystemRestModel model : response.getMaintenanceVisitTypeSystems()) {
				VisitTypeSystem record = visitTypeSystemService.getVisitTypeSystem(NumericUtils.getLong(model.getMaintenanceVisitTypeId()), NumericUtils.getLong(model.getSystemId()));
				if(record != null) {
					record.setModelId(NumericUtils.getLong(model.getModelId()));
					visitTypeSystemService.update(record);
				} else {
					record = new VisitTypeSystem(
							NumericUtils.getLong(model.getMaintenanceVisitTypeId()),
							NumericUtils.getLong(model.getSystemId()),
							NumericUtils.getLong(model.getModelId()));
					visitTypeSystemService.create(record);
				}
			}
		}
	}

	private void processCurrencies(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getCurrencies())) {
			CurrencyService service = new CurrencyService();
			for(CurrencyRestModel model : response.getCurrencies()) {
				Currency record = service.getCurrency(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					record.setCurrencySymbol(model.getCurrencySymbol());
					record.setIsoCode(model.getIsoCode());
					record.setIsoCodeAlpha(model.getIsoCodeAlpha());
					service.update(record);
				} else {
					record = new Currency(
							NumericUtils.getLong(model.getId()),
							NumericUtils.getLong(model.getTranslationKeyId()),
							model.getCurrencySymbol(),
							model.getIsoCode(),
							model.getIsoCodeAlpha()
							);
					service.create(record);
				}
			}
		}
	}

	@Caching(evict = { @CacheEvict(value = "consumableEntityType", allEntries = true),
			@CacheEvict(value = "consumableEntityTypes", allEntries = true)})
	protected void processConsumableEntityTypes(MetadataResponse response) throws ServiceException {
		if(!CollectionUtils.isEmpty(response.getConsumableEntityTypes())) {
			// This service is fetched as a bean from ApplicationContext, unlike the other metadata
			// services in this class, which are created with new.
			ConsumableEntityTypeService service = ApplicationContext.getBean(ConsumableEntityTypeService.class);
			for(ConsumableEntityTypeRestModel model : response.getConsumableEntityTypes()) {
				ConsumableEntityType record = service.getConsumableEntityType(NumericUtils.getLong(model.getId()));
				if(record != null) {
					record.setTypeName(model.getTypeName());
					record.setTranslationKeyId(NumericUtils.getLong(model.getTranslationKeyId()));
					service.update(record);
				} else {
					record = new ConsumableEntityType(
							NumericUtils.getLong(model.getId()),
							model.getTypeName(),
							NumericUtils.getLong(model.getTranslationKeyId()));
					service.create(record);
				}
			}
		}
	}

}
