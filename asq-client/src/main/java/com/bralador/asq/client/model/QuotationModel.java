package com.bralador.asq.client.model;

import com.bralador.asq.client.model.enumeration.DiscountInterestTypeEnum;
import com.bralador.asq.client.model.enumeration.LaborTypeEnum;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AbstractSupportContractType;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.database.entities.QuotationDetergent;
import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.database.entities.QuotationStyle;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Site;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Common interface to quotation 
 */
public interface QuotationModel extends MaintainedInstance, Serializable {
	/**
	 * Interface fields are implicitly public, static and final, so this one text is shared by
	 * every implementation and caller.
	 */
	String CONTRACT_START_DATE = "Contract Start Date";
	
	void initSystem(Quotation quotation);
		
	void loadDetails();
	
	QuotationCalculator getCalculator();
	
	void setCalculator(QuotationCalculator calculator);
	
	/**
	 * Returns the CalculationResult type that save expects as its argument.
	 */
	CalculationResult calculateQuotation();
	
	void fillDetails();

	void fillDetails(List<Grouping> groupings);

	void reloadDetails(List<Grouping> groupings);

	void clearDetails();
	
	Quotation getStoredQuotation();
	
	List<GroupModel> getGroups();
	
	GroupModel addGroup(Grouping grouping, List<Asset> assets);

	GroupModel addGroup(QuotationGroup quotationGroup, List<Asset> assets);
	
	/**
	 * Keyed by SubsystemModel, so lookups depend on its equals and hashCode; changing the fields
	 * those use after a model is put in the map makes its entry unreachable.
	 */
	Map<SubsystemModel, List<AssetModel>> getAssets();

	/**
	 * Keys are Long, so get with an int or Integer argument, such as get(5), finds nothing because
	 * an Integer never equals a Long; use get(5L) or a Long id.
	 */
	Map<Long, GroupModel> getGroupsMap();
	
	/**
	 * Same rule as getAssets: GroupSubsystemLink's equals and hashCode decide which subsystem is
	 * found.
	 */
	Map<GroupSubsystemLink, SubsystemModel> getSubsystemsMap();	

	List<SfcModel> getModifiedSfcs();

	void addModifiedSfc(SfcModel sfc);

	List<QuotationDetergent> getDetergents();
	
	List<Dosage> getDosages();
	
	List<DiscountInterest> getDiscountsAndInterests();

	List<AdditionalArticleModel> getAdditionalArticles();
	
	List<AdditionalArticleModel> getAdditionalArticles(GroupModel group);
	
	public AdditionalArticleModel addAdditionalArticle();

	AdditionalArticleModel addAdditionalArticle(GroupModel group);
	
	void removeAdditionalArticle(AdditionalArticleModel additionalArticle);
		
	List<VmsInstanceModel> getVmsInstances();
	
	VmsInstanceModel addVmsInstance(int sequence);
	
	VmsInstanceModel addVmsInstance(VmsInstanceModel previous, Integer positionInGroup, int sequence);
	
	void removeVmsInstance(VmsInstanceModel vmsInstance);
	
	VmsInstanceModel findVmsInstance(Integer sequence);
	
	/**
	 * save and remove declare ServiceException, so callers must catch or propagate it.
	 */
	void save(CalculationResult calculationResult) throws ServiceException;
	
	void remove() throws ServiceException;

	SubsystemModel findSubsystemInGroup(String subsystemName, GroupModel group);

	SubsystemModel findSubsystemInGroup(Long subsystemId, Long groupId);

	AssetModel findComponentAssetBySubsystemName(String subsystemName);

	List<AssetModel> findComponentAsset(Long componentId);

	AssetModel findComponentAsset(Long componentId, Integer instanceOrdnum);

	AssetModel findComponentAsset(Long groupId, Long componentId, Integer instanceOrdnum);

	AssetModel findNonAdditionalComponentAsset(Long groupId, Long componentId, Integer instanceOrdnum);

	List<AssetModel> findNonAdditionalComponentAssets(Long groupId, Long subsystemId, Integer instanceOrdnum);

	AssetModel findNonAdditionalComponentAssetByGroupAndComponentId(Long groupId, Long componentId);

	AssetModel findNonAdditionalConsumableAssetByConsumableType(Long consumableTypeId);

	boolean isPartiallyLoaded();
	
	boolean isImported();
	
	void setImported(boolean isImported);
	
	/**
	 * These counts are boxed Integer; assigning one to an int unboxes it and throws
	 * NullPointerException if an implementation returns null.
	 */
	Integer getMonthCountInQuotation();
	
	Integer getWeekCountInQuotation();
	
	Integer getTotalDaysCountInQuotation();
	
	Integer getTotalHoursCountInQuotation();
	
	ParameterModel getParameterModel(String paramName);
	
	BigDecimal getParameterValue(String paramName);

	/**
	 * Sums are BigDecimal: compare them with compareTo, because equals also checks scale, so 1.0
	 * and 1.00 are unequal under equals while compareTo returns 0.
	 */
	BigDecimal getPartSum();
	
	BigDecimal getConsumableSum();
	
	BigDecimal getTotalSum();
	
	BigDecimal getAdditionalConsumableSum();
	
	BigDecimal getAdditionalPartSum();
	
	BigDecimal getAdvisoryTechnicalServicesSum();
	
	BigDecimal getAdvisoryContractServicesSum();
	
	BigDecimal getDigitalServicesSum();
	
	BigDecimal getAdditionalTotalSum();
	
	BigDecimal getAdditionalConsumablesDiscountSum();
	
	BigDecimal getAdditionalPartsDiscountSum();
	
	BigDecimal getAdditionalArticlesDiscountSum();

	BigDecimal getNonAdditionalConsumableSum();

	BigDecimal getNonAdditionalPartSum();

	String getFullDetails();
	
	String getQuotationDetails();
	
	void setContractStartDate(LocalDate contractStartDate);
	
	void setContractEndDate(LocalDate contractEndDate);
	
	LocalDate getAgreedFirstServiceDate();

	void setAgreedFirstServiceDate(LocalDate agreedFirstServiceDate);

	LocalDate getPlantInstallationDate();

	void setPlantInstallationDate(LocalDate plantInstallationDate);
	
	LocalDate getLastKnownServiceDate();
	
	void setLastKnownServiceDate(LocalDate lastKnownServiceDate);

	LocalDate getContractSignDate();

	void setContractSignDate(LocalDate contractSignDate);

	Long getId();

	Long getTransferId();

	Site getParentSite();

	Long getCustomerId();

	Customer getCustomer();

	Farm getFarm();

	Barn getBarn();

	QuotationSystem getSystem();

	void setSystem(QuotationSystem quotationSystem);

	QuotationType getType();

	void setType(QuotationType quotationType);
	
	QuotationStyle getStyle();
	
	void setStyle(QuotationStyle quotationStyle);

	Model getModel();

	void setModel(Model model);

	boolean isQuotationActive();

	void setQuotationActive(boolean quotationActive);

	boolean isContractSigned();

	void setContractSigned(boolean contractSigned);

	BigDecimal getLaborSum();

	void setLaborSum(BigDecimal laborSum);

	BigDecimal getLaborDiscount();

	void setLaborDiscount(BigDecimal laborDiscount);

	String getSystemInstanceName();

	BigDecimal getFixedLaborFee();

	void setFixedLaborFee(BigDecimal fixedLaborFee);

	boolean isShowPartDiscount();

	void setShowPartDiscount(boolean showPartDiscount);

	boolean isPartDealerFlag();

	void setPartDealerFlag(boolean partDealerFlag);

	boolean isShowConsumableDiscount();

	void setShowConsumableDiscount(boolean showConsumableDiscount);

	boolean isConsumableDealerFlag();

	void setConsumableDealerFlag(boolean consumableDealerFlag);

	boolean isShowLaborDiscount();

	void setShowLaborDiscount(boolean showLaborDiscount);

	boolean isLaborDealerFlag();

	void setLaborDealerFlag(boolean laborDealerFlag);

	String getPublicNotes();

	void setPublicNotes(String publicNotes);

	String getPersonalNotes();

	void setPersonalNotes(String personalNotes);

	BigDecimal getPartDiscount();

	void setPartDiscount(BigDecimal partDiscount);

	BigDecimal getConsumableDiscount();

	void setConsumableDiscount(BigDecimal consumableDiscount);

	Integer getBillingFrequency();

	void setBillingFrequency(Integer billingFrequency);

	QuotationDetergent addDetergent(Detergent detergent);
	
	Dosage addDosage();

	void removeDetergent(QuotationDetergent quotationDetergent);

	LocalDate getFirstDeliveryStartDate();

	void removeDosage(Dosage dosage);

	Integer getPaymentTerm();

	void setPaymentTerm(Integer paymentTerm);

	String getContractSapId();

	void setContractSapId(String contractSapId);
	
	String getWbsElement();
	
	void setWbsElement(String wbsElement);

	boolean isSapIntegrated();

	void setSapIntegrated(boolean sapIntegrated);

	boolean isOrderCombination();

	void setOrderCombination(boolean orderCombination);

	Integer getBulkOrder();

	void setBulkOrder(Integer bulkOrder);

	Integer getCompleteDelivery();

	void setCompleteDelivery(Integer completeDelivery);

	/**
	 * Returns default installation date.
	 *    
	 * @return default installation date
	 */
	LocalDate getDefaultInstallationDate();

	LocalDate getDefaultFirstDeliveryDate();

	LocalDate getMaxContractEndDate();
	
	void removeVisitTasksForAsset(AssetModel assetModel);
	
	void updateVisitTasksForAsset(AssetModel assetModel, Integer newInstallOnInterval);
	
	AdditionalArticleModel findAdditionalArticle(int index);

	Address getAddress();

	/**
	 * Boxed Boolean, not boolean. SfcBuilder unboxes it with == false and with !, so a quotation
	 * passed there must return non-null or a NullPointerException is thrown.
	 */
	Boolean isVoluntary();

	LaborTypeEnum getLaborType();

	void setLaborType(LaborTypeEnum laborType);

	LocalDate getFirstDeliveryDate();

	void setFirstDeliveryDate(LocalDate firstDeliveryDate);
	
	/**
	 * The parameter can be given as a Param entity or by name; only the third overload takes a
	 * MeasurementUnit.
	 */
	void setParameterValue(Param param, BigDecimal value);
	
	void setParameterValue(String paramName, BigDecimal value);
	
	void setParameterValue(String paramName, BigDecimal value, MeasurementUnit measurementUnit);
	
	/**
	 * Get plan (schedule) of consumables delivery for scheduled replacement,
	 * on quoted period.
	 * 
	 * @return plan of consumables delivery
	 */
	ConsumablesDeliveryPlan getDeliveryPlan();

	/**
	 * Calculate scheduled consumables delivery plan. The result can be retrieved using
	 * {@link #getDeliveryPlan()} method.
	 */
	void calculateDeliveryPlan();
	
	/**
	 * Object that represents calculation of cleaning presets
	 * @return calculation object with all presets for all cleaning programs
	 */
	default CleaningCalculator getCleaningCalculator(){
		// A new CleaningCalculator is built on every call and given this model, so each call
		// returns a separate calculator object; keep one instance if its results are needed more
		// than once.
		return new CleaningCalculator(this);
	}

	/**
	 * Mark delivery plan as obsolete.
	 */
	void setDeliveryPlanObsolete();

	/**
	 * Run given method for all not removed subsystems.
	 * 
	 * @param method runnable to be invoked for each found subsystem
	 */
	void runForSubsystems(InvocableMethod<SubsystemModel> method);

	/**
	 * Run given method for all installed parts.
	 * 
	 * @param method runnable to be invoked for each found part
	 */
	void runForInstalledAssets(InvocableMethod<AssetModel> method);

	/**
	 * Run given method for all installed detergents.
	 * 
	 * @param method runnable to be invoked for each found detergent
	 */
	void runForInstalledDetergents(InvocableMethod<QuotationDetergent> method);

	/**
	 * Run given method for all installed teatdips and flush dips.
	 * 
	 * @param method runnable to be invoked for each found teatdip or flush dip
	 */
	void runForInstalledTeatdips(InvocableMethod<QuotationDetergent> method);

	/**
	 * Run given method for all installed consumable assets.
	 * 
	 * @param method runnable to be invoked for each found consumable
	 */
	void runForInstalledConsumables(InvocableMethod<AssetModel> method);

	/**
	 * Run given method for all installed consumable assets with particular consumable type.
	 * 
	 * @param method runnable to be invoked for each found consumable
	 * @param consumableType consumable type
	 */
	void runForInstalledConsumables(InvocableMethod<AssetModel> method, ConsumableType consumableType);

	/**
	 * Run given method for all detergents used for cleaning
	 * @param method runnable to be invoked for each found detergent
	 */
	void runForInstalledCleaningDetergents(InvocableMethod<QuotationDetergent> method);

	/**
	 * Run given method for all additional parts.
	 * 
	 * @param method runnable to be invoked for each additional part
	 */
	void runForAdditionalParts(InvocableMethod<AdditionalArticleModel> method);

	/**
	 * Run given method for all additional parts added to a particular group.
	 * 
	 * @param method runnable to be invoked for each additional part
	 * @param group group
	 */
	void runForAdditionalParts(InvocableMethod<AdditionalArticleModel> method, GroupModel group);
	
	/**
	 * Run given method for all additional consumables.
	 * 
	 * @param method runnable to be invoked for each additional consumable
	 */
	void runForAdditionalConsumables(InvocableMethod<AdditionalArticleModel> method);

	/**
	 * Run given method for all additional consumables added to a particular group.
	 * 
	 * @param method runnable to be invoked for each additional consumables
	 * @param group group
	 */
	void runForAdditionalConsumables(InvocableMethod<AdditionalArticleModel> method, GroupModel group);

	/**
	 * Run given method for all visit tasks.
	 * 
	 * @param method runnable to be invoked for each visit task
	 */
	void runForVisitTasks(InvocableMethod<VisitTaskModel> method);
	
	DiscountInterest getDiscountInterest(DiscountInterestTypeEnum discountInterestType);
	
	void setDiscount(DiscountInterestTypeEnum discountInterestType, BigDecimal discount);
	
	void setInterest(DiscountInterestTypeEnum discountInterestType, BigDecimal interest);
	
	void setShowDiscount(DiscountInterestTypeEnum discountInterestType, Boolean showDiscount);
	
	void setDealerflag(DiscountInterestTypeEnum discountInterestType, Boolean dealerFlag);
	
	void setFixedDiscount(DiscountInterestTypeEnum discountInterestType, BigDecimal fixedDiscount);

	Integer getInterestApplicationFrequency();

	void setInterestApplicationFrequency(Integer interestApplicationFrequency);

	Price getPartPrice(Long partId);

	Price getConsumablePrice(Long consumableId);

	/**
	 * Refresh quotation based on the priceCategory and currency, from the quotation date
	 */
	void refreshQuotationPrices(boolean fromObservable, Date currentDateTime);

	/**
	 * Takes and returns java.util.Date while the contract dates here are LocalDate; converting
	 * between them requires choosing a time zone, and different zones can shift the day.
	 */
	Date calculateQuotationSignDate(boolean fromObservable, Date syncDate);

	QuotationSystemGroup getQuotationSystemGroup();
	
	/**
	 * Loops through all additional consumable articles (not groupModel ones) and updates delivery dates
	 */
	void updateConsumablesDeliveryDate();

	/**
	 * Update delivery date of consumables
	 * @param deliveryDate
	 */
	void updateConsumablesDeliveryDate(LocalDate deliveryDate);

	void setLaborMileage(BigDecimal mileage);

	BigDecimal getLaborTravelCost();

	void setLaborTravelCost(BigDecimal travelCost);

	BigDecimal getLaborTravelDistance();

	void setLaborTravelDistance(BigDecimal distance);

	AbstractSupportContractType getSupportContractType();

	void setSupportContractType(AbstractSupportContractType supportContractType);

	BigDecimal getYearlySupportFee();

	void setYearlySupportFee(BigDecimal yearlySupportFee);

	Integer getContractDuration();

	Long getOriginalContractQuotationId();

	void setOriginalContractQuotationId(final Long originalContractQuotationId);

	Long getRenewalContractQuotationId();

	void setRenewalContractQuotationId(final Long renewalContractQuotationId);

	Integer getRunningHours();

	void setRunningHours(final Integer runninghours);

	String getSystemReferenceNumber();

	void setSystemReferenceNumber(final String sysRef);

	Integer getAmendmentCount();

	void setAmendmentCount(final Integer quotationAmendmentCount);

	LocalDate getLatestAmendmentDate();

	void setLatestAmendmentDate(final LocalDate latestAmendmentDate);

	boolean isPreWcf();

	void setPreWcf(final boolean preWcf);

	boolean isTransferIncompleteTasks();

	void setTransferIncompleteTasks(boolean transferIncompleteTasks);

	Integer getUserSupplierId();

	void setUserSupplierId(Integer userSupplierId);

	String getUploadContractFileName();

	void setUploadContractFileName(String fileName);

	/**
	 * Boolean, so the value may be null; test it with Boolean.TRUE.equals rather than unboxing.
	 */
	public Boolean getUseCartridgeSmtKit();

	public void setUseCartridgeSmtKit(Boolean useCartridgeSmtKit);

	public Boolean getUseCartridgeDeliveryFirst();

	public void setUseCartridgeDeliveryFirst(Boolean useCartridgeDeliveryFirst);

	List<AnimalType> getQuotationAnimalTypes();

	List<AnimalType> getSelectedAnimalTypes();

	void setSelectedAnimalTypes(List<AnimalType> selectedAnimalTypes);

	List<MaintenanceVisitTypeLabourTime> getVisitTypeLabourTimes();

	void setVisitTypeLabourTimes(List<MaintenanceVisitTypeLabourTime> visitTypeLabourTimes);

	void addMaintenanceVisitTypeLabourTime(Long maintenanceVisitTypeId, BigDecimal labourTime);

	QuotationAdvisoryContractParameter getQuotationAdvisoryContractParameter();

	void setQuotationAdvisoryContractParameter(QuotationAdvisoryContractParameter quotationAdvisoryContractParameter);
}
