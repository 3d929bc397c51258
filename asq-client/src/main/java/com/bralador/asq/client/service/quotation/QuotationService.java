/*
 * Contract of the quotation service. It reads quotations by customer, farm, barn or system group,
 * and it creates, updates, moves, groups and deletes them. It also reads the params, styles,
 * types, models, visit types and service types used to build a quotation. Methods that write
 * declare ServiceException, and most readers declare none.
 */
package com.bralador.asq.client.service.quotation;

import com.bralador.asq.client.model.AbstractQuotationModel;
import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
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
import com.bralador.asq.database.entities.TypeAnimalType;
import com.bralador.asq.database.entities.VisitType;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

public interface QuotationService {

	List<QuotationSystem> getAllSystems();

	List<Quotation> getCustomerQuotations(Customer customer);

	List<Quotation> getFarmQuotations(Farm farm);

	List<Quotation> getBarnQuotations(Barn barn);

	Quotation getStoredQuotation(Long quotationId);

	Quotation getByTransferId(Long transferId);

	/**
	 * Both overloads take the system instance name, the site and a resource bundle; the second
	 * also takes the id of an original contract quotation.
	 */
	Quotation addNew(String systemInstanceName, Site site, ResourceBundle resourceBundle) throws ServiceException;

	Quotation addNew(String systemInstanceName, Site site, ResourceBundle resourceBundle, Long originalContractQuotationId) throws ServiceException;

	Collection<Param> getSystemParams(String systemInstanceName);

	List<Param> getTopSystemParams(String systemInstanceName);

	/**
	 * The catalogue narrows step by step: styles by system instance name, types by style, and
	 * models by type.
	 */
	List<QuotationStyle> getSystemStyles(String systemInstanceName);

	List<QuotationType> getSystemTypes(QuotationStyle style);

	List<Model> getSystemModels(QuotationType type);

	Param getSystemParam(String key);

	/**
	 * Components are read per asset model, and their sfcs per component.
	 */
	List<Component> getComponents(AssetModel asset);

	/**
	 * Three overloads store the favorite of an asset item, a component or a consumable.
	 */
	void saveFavorite(AssetItem assetItem) throws ServiceException;

	void saveFavorite(Component component) throws ServiceException;

	void saveFavorite(Consumable consumable) throws ServiceException;

	List<Sfc> getSfcs(Component component);

	void reloadQuotationDetails(Quotation quotation);

	List<VisitType> getAllowedVisitTypes(String systemInstanceName);

	/**
	 * The same lookup as the overload above, keyed in addition by a start frequency and a
	 * frequency unit id.
	 */
	List<VisitType> getAllowedVisitTypes(String systemInstanceName, Integer startFrequency, Long frequencyUnitId);

	List<VisitType> getVisitTypes();

	/**
	 * The visit type readers come in three forms: unfiltered, by system id, and by system id with
	 * model id.
	 */
	List<VisitType> getVisitTypes(Long systemId);

	List<VisitType> getVisitTypes(Long systemId, Long modelId);

	List<ServiceType> getServiceTypes();

	void deleteAllRecords() throws ServiceException;

	/**
	 * Keyed by a customer id, like the per-customer deletes of the part, group and animal type
	 * services.
	 */
	void deleteQuotations(Long customerId) throws ServiceException;

	void create(Quotation record) throws ServiceException;

	void remove(Quotation quotation) throws ServiceException;

	/**
	 * The two moves take quotations from a barn to a farm and from a farm to a customer.
	 */
	void moveQuotationsToFarm(Barn barn, Farm farm) throws ServiceException;

	void moveQuotationsToCustomer(Farm farm, Customer customer) throws ServiceException;

	void update(Quotation record) throws ServiceException;

	void updateTransferId(Long transferId, Long id) throws ServiceException;

	void updateSystemReferenceNumber(Long quotationId, String systemReferenceNumber) throws ServiceException;

	void updateWithTeam(Quotation quotation) throws ServiceException;

	/**
	 * Returns the lookup cache of systems, styles, types and models; see QuotationMetaData.
	 */
	QuotationMetaData getMetaData();

	void adjustSequence();

	List<Quotation> getAllUngroupedCustomerQuotations(Customer customer);

	/**
	 * groupQuotations returns the QuotationSystemGroup it produces. The methods below ungroup or
	 * group a single quotation, or disband a whole group.
	 */
	QuotationSystemGroup groupQuotations(QuotationModel quotation, List<Quotation> quotations) throws ServiceException;

	void ungroupQuotation(QuotationModel quotation) throws ServiceException;

	void groupQuotation(QuotationModel quotation) throws ServiceException;

	void disbandQuotationGroup(QuotationSystemGroup quotationSystemGroup) throws ServiceException;

	/**
	 * Customer, farm and barn quotations can each also be read for one QuotationSystemGroup.
	 */
	List<Quotation> getCustomerQuotations(Customer customer, QuotationSystemGroup quotationSystemGroup);

	List<Quotation> getCustomerOldQuotations(Customer customer);

	List<Quotation> getFarmQuotations(Farm farm, QuotationSystemGroup quotationSystemGroup);

	List<Quotation> getBarnQuotations(Barn barn, QuotationSystemGroup quotationSystemGroup);

	/**
	 * Groups are listed per customer, farm or barn.
	 */
	List<QuotationSystemGroup> getCustomerQuotationSystemGroups(Customer customer);

	List<QuotationSystemGroup> getFarmQuotationSystemGroups(Farm farm);

	List<QuotationSystemGroup> getBarnQuotationSystemGroups(Barn barn);

	void updateQuotationSapResponse(Quotation record) throws ServiceException;

	/**
	 * Renewals are read for a list of original ids as entities, or for one origin as quotation
	 * models.
	 */
	List<Quotation> getRenewalQuotationsByOriginalQuotations(Customer customer, List<Long> originalQuotationIds);

	List<AbstractQuotationModel> getRenewalQuotationModelsByOrigin(Customer customer, Long originalQuotationId);

	/**
	 * Animal type links are read by model, style or type id.
	 */
	List<ModelAnimalType> getModelAnimalTypesByModelId(Long modelId);

	List<StyleAnimalType> getStyleAnimalTypesByStyleId(Long styleId);

	List<TypeAnimalType> getTypeAnimalTypesByStyleId(Long typeId);

	List<Quotation> getAllQuotationsByCustomer(Customer customer);

	List<Quotation> getQuotations(QuotationSystemGroup quotationSystemGroup);

	/**
	 * Unlike getByTransferId, this lookup declares ServiceException.
	 */
	Long getQuotationTransferIdById(Long quotationId) throws ServiceException;
}
