package com.bralador.asq.database.entities;

import com.bralador.asq.client.model.AssetItem;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Represents a quotation, for which arguments, assets, quotation parts,
 * quotation SFCs, quotation groups and further related sublists are collected.
 */
public class Quotation extends SyncEntity implements Serializable {

    /**
     * Changing this value makes previously serialized quotations unreadable.
     */
    private static final long serialVersionUID = 971532844243537201L;

    /**
     * Reference to the arguments collected for this quotation.
     *
     * @see Argument
     */
    private final List<Argument> argumentList = new ArrayList<Argument>();

    /**
     * Reference to the assets owned by the farm.
     *
     * @see Asset
     */
    private final List<Asset> assetList = new ArrayList<Asset>();

    /**
     * Reference to the quotation parts.
     *
     * @see QuotationPart
     */
    private final List<QuotationPart> quotationPartList = new ArrayList<QuotationPart>();

    /**
     * Reference to the quotation SFCs.
     *
     * @see QuotationSfc
     */
    private final List<QuotationSfc> quotationSfcList = new ArrayList<QuotationSfc>();

    /**
     * Reference to the quotation animal types.
     *
     * @see QuotationAnimalType
     */
    private final List<QuotationAnimalType> quotationAnimalTypeList = new ArrayList<QuotationAnimalType>();

    /**
     * Reference to the quotation groups.
     *
     * @see QuotationGroup
     */
    private final List<QuotationGroup> quotationGroupList = new ArrayList<QuotationGroup>();

    /**
     * Reference to the quotation detergents.
     *
     * @see QuotationDetergent
     */
    private final List<QuotationDetergent> quotationDetergentList = new ArrayList<QuotationDetergent>();

    /**
     * Reference to the dosages provided for this quotation.
     *
     * @see Dosage
     */
    private final List<Dosage> dosageList = new ArrayList<Dosage>();

    /**
     * Reference to the visits provided for this quotation.
     *
     * @see Visit
     */
    private final List<Visit> visitList = new ArrayList<Visit>();

    /**
     * The optional addtional articles provided for this quotation.
     *
     * @see AdditionalArticle
     */
    private final List<AdditionalArticle> additionalArticleList = new ArrayList<AdditionalArticle>();

    /**
     * The VMS instances provided for this quotation.
     */
    private final List<VmsInstance> vmsInstanceList = new ArrayList<VmsInstance>();

    /**
     * The links between assets and VMS instances provided for this quotation.
     */
    private final List<AssetVmsInstance> assetVmsInstanceList = new ArrayList<AssetVmsInstance>();

    /**
     * Holds both discounts and interests; entries are linked to the quotation by id.
     */
    private final List<DiscountInterest> discountList = new ArrayList<>();

    private final List<MaintenanceVisitTypeLabourTime> maintenanceVisitTypeLabourTimeList = new ArrayList<>();
    /**
     * The distributed id.
     */
    private Long transferId;
    /**
     * The quotation's name.
     */
    private String quotationName;
    /**
     * The order in which this quotation appears relative to other quotations.
     */
    private Integer quotationOrdnum;
    /**
     * The customer, if any.
     */
    private Customer customer;
    /**
     * The farm, if any.
     */
    private Farm farm;
    /**
     * The barn, if any.
     */
    private Barn barn;
    /**
     * The quotation's system.
     */
    private QuotationSystem system;
    /**
     * The quotation's type.
     */
    private QuotationType type;
    /**
     * The quotation's style.
     */
    private QuotationStyle style;
    /**
     * The quotation's model.
     */
    private Model model;
    /**
     * The date starting from which the contract will be in effect.
     */
    private Date quotationContractStartDate;
    /**
     * The date ending until which the contract will be in effect.
     */
    private Date quotationContractEndDate;
    /**
     * The date on which the quoted plant is expected to be installed.
     */
    private Date quotationPlantInstallationDate;
    /**
     * The date on which the first service will be performed.
     */
    private Date quotationAgreedFirstServiceDate;
    /**
     * The date on which the last known service was performed.
     */
    private Date quotationLastKnownServiceDate;
    /**
     * The quotation's notes.
     */
    private String quotationNotes;
    /**
     * The sum of labor hours.
     */
    private BigDecimal quotationLaborSum = BigDecimal.ZERO;
    /**
     * The total part discount.
     */
    private BigDecimal quotationPartDiscount = BigDecimal.ZERO;
    /**
     * The total consumable discount.
     */
    private BigDecimal quotationConsumableDiscount = BigDecimal.ZERO;
    /**
     * The total labor discount.
     */
    private BigDecimal quotationLaborDiscount = BigDecimal.ZERO;
    /**
     * The frequency in months at which invoices will be issued.
     */
    private Integer quotationBillingFrequency;
    /**
     * The payment term in months indicating the maximum allowed interval
     * between successive invoices and payment due dates.
     */
    private Integer quotationPaymentTerm;
    /**
     * Whether the contract was already signed by the customer.
     */
    private boolean quotationContractSigned;
    /**
     * The date on which the contract was signed by the customer, in case a
     * signature has been obtained.
     */
    private Date quotationContractSignDate;
    /**
     * The expected yield per cow, if any.
     */
    private BigDecimal quotationYieldPerCow;
    /**
     * The additional labor fee.
     */
    private BigDecimal additionalLaborFee = BigDecimal.ZERO;
    /**
     * Whether part discounts must be exposed when shown in reports.
     */
    private boolean showPartDiscount;
    /**
     * Whether consumable discounts must be exposed when shown in reports.
     */
    private boolean showConsumableDiscount;
    /**
     * Whether labor discounts must be exposed when shown in reports.
     */
    private boolean showLaborDiscount;
    /**
     * Whether the destination is a dealer, for part prices.
     */
    private boolean partDealerFlag;
    /**
     * Whether the destination is a dealer, for consumable prices.
     */
    private boolean consumableDealerFlag;
    /**
     * Whether a dealer is involved for labor pricing.
     */
    private boolean laborDealerFlag;
    /**
     * Whether the contract is still active.
     */
    private boolean quotationActive;
    /**
     * Whether the contract contains the terms of service of Bralador.
     */
    private boolean useBraladorTermsOfService;
    /**
     * The total sum calculated during quotation generation.
     */
    private BigDecimal quotationTotalSum = BigDecimal.ZERO;
    /**
     * The serial number.
     */
    private String serialNumber;
    /**
     * The time stamp on which the entity was last updated.
     */
    private Timestamp updated;
    /**
     * The name of the user who last updated this entity.
     */
    private String updatedBy;
    /**
     * The time stamp on which the entity was created.
     */
    private Timestamp created;
    /**
     * The name of the user who created this entity.
     */
    private String createdBy;
    /**
     * The modification number, protected against concurrent modifications.
     */
    private Integer modificationNum;
    /**
     * The customer's identifier, used when no customer is attached.
     */
    private Long customerId;
    /**
     * The farm's identifier, used when no farm is attached.
     */
    private Long farmId;
    /**
     * The barn's identifier, used when no barn is attached.
     */
    private Long barnId;
    /**
     * The system's identifier, used when no system is attached.
     */
    private Long quotationSystemId;
    /**
     * The style's identifier, used when no style is attached.
     */
    private Long quotationStyleId;
    /**
     * The type's identifier, used when no type is attached.
     */
    private Long quotationTypeId;
    /**
     * The model's identifier, used when no model is attached.
     */
    private Long quotationModelId;
    private String personalNotes;
    /**
     * Stores whether the labor is paid (hours and prices specified) or free
     * (prices not specified) or installed (prices not specified).
     *
     * @see Labor
     */
    private Integer laborType;
    /**
     * Stores the first delivery date of this quotation.
     */
    private Date firstDeliveryDate;

    /**
     * Store the downtime from date in quotation
     */
    private Date downtimeFromDate;

    /**
     * Store the downtime to date in quotation
     */
    private Date downtimeToDate;

    /**
     * Store the downtime maintenance date in quotation
     */
    private Date downtimeMaintenanceDate;

    /**
     * Store the downtime consumable delivery date in quotation
     */
    private Date downtimeConsumableDeliveryDate;

    private Integer interestApplicationFrequency;

    /**
     * Store the foreign key of the system group id
     */
    private Long quotationSystemGroupId;

    /**
     * Store the system group if any
     */
    private QuotationSystemGroup quotationSystemGroup;

    /**
     * This list alone can be swapped out through its setter; every other child list is final and
     * only modified in place.
     */
    private List<QuotationLinerGuideData> quotationLinerGuideDataList = new ArrayList<QuotationLinerGuideData>();

    /**
     * Holds the installation type if it is either onsite, offsite or off work.
     * Note that 'none' is interpreted as null.
     *
     * @see InstallationType
     */
    private Integer installationType;

    /**
     * Holds the mileage cost per unit distance for this quotation.
     */
    private BigDecimal quotationLaborMileage = BigDecimal.ZERO;

    /**
     * Holds the travel cost for this quotation, if any.
     */
    private BigDecimal quotationLaborTravelCost = BigDecimal.ZERO;

    /**
     * Holds the travel distance for this quotation, if any.
     */
    private BigDecimal quotationLaborTravelDistance = BigDecimal.ZERO;

    /**
     * Holds the support contract type associated with this quotation, if any.
     */
    private Long supportContractTypeId;

    /**
     * Holds the yearly support fee.
     */
    private BigDecimal yearlySupportFee = BigDecimal.ZERO;

    /**
     * Holds whether it is a bulk/aggregate order.
     */
    private Integer quotationBulkOrder;

    /**
     * Holds whether it is a complete delivery.
     */
    private Integer quotationCompleteDelivery;
    /**
     * Holds whether it is integrated with SAP.
     */
    private boolean sapIntegrated;
    /**
     * Holds whether it is used for order combination
     */
    private boolean orderCombination;

    /**
     * Holds the Sap Contract ID if the quotation is sapIntegrated.
     */
    private String contractSapId;

    private String wbsElement;

    /**
     * Holds the identifier if this quotation is a renewal and not the original
     * contract.
     */
    private Long originalContractQuotationId;

    /**
     * Holds the renewed quotation identifier.
     */
    private Long renewalContractQuotationId;

    /**
     * Running hours for Milking Robot orders (null otherwise)
     */
    private Integer runningHours;

    /**
     * Holds the reference number that can be used to identify the system by the
     * operator in contracts signed for systems not covered by TAS.
     */
    private String systemReferenceNumber;

    /**
     * The number of formal modifications of the contract
     */
    private Integer amendmentCount;

    /**
     * The date of the latest formal modification of the contract
     */
    private Date latestAmendmentDate;
    /**
     * This contract contains subscriptions for users of pre WCF systems
     */
    private boolean preWcf;

    /**
     * When the contract's period expires, transfer incomplete tasks for the
     * next period, if any.
     */
    private boolean transferIncompleteTasks;

    private Integer userSupplierId;

    private Boolean useCartridgeSmtKit;

    private Boolean useCartridgeDeliveryFirst;

    private QuotationAdvisoryContractParameter quotationAdvisoryContractParameter;

    /**
     * Holds the file name of the contract that has been uploaded with this
     * quotation.
     */
    private String uploadContractFileName;

    /**
     * Default constructor, which initializes the active flag.
     */
    public Quotation() {
        // All links are null. The active and terms-of-service flags are still set, because this
        // goes through the main constructor.
        this(null, null, null, null);
    }

    /**
     * Constructs a new Quotation for the given QuotationSystem. Initializes the
     * active flag.
     *
     * @param aSystem the QuotationSystem associated with this Quotation.
     */
    public Quotation(QuotationSystem aSystem) {
        this(null, null, null, aSystem);
        // Only this constructor turns on SAP integration and order combination; the other
        // constructors leave both false.
        this.sapIntegrated = true;
        this.orderCombination = true;
    }

    /**
     * Constructs a new Quotation for the given Customer associated with the
     * given QuotationSystem. Initializes the active flag.
     *
     * @param customer the Customer associated with this Quotation.
     * @param aSystem the QuotationSystem associated with this Quotation.
     */
    public Quotation(Customer customer, QuotationSystem aSystem) {
        this(customer, null, null, aSystem);
    }

    /**
     * Constructs a new Quotation for the given Farm associated with the given
     * QuotationSystem. Initializes the active flag.
     *
     * @param farm the Farm associated with this Quotation.
     * @param aSystem the QuotationSystem associated with this Quotation.
     */
    public Quotation(Farm farm, QuotationSystem aSystem) {
        // The farm must be non-null; the customer is taken from it.
        this(farm.getCustomer(), farm, null, aSystem);
    }

    /**
     * Constructs a new Quotation for the given Barn associated with the given
     * QuotationSystem. Initializes the active flag.
     *
     * @param barn the Barn associated with this Quotation.
     * @param aSystem the QuotationSystem associated with this Quotation.
     */
    public Quotation(Barn barn, QuotationSystem aSystem) {
        // Both the barn and its farm must be non-null; farm and customer are derived from the
        // barn.
        this(barn.getFarm().getCustomer(), barn.getFarm(), barn, aSystem);
    }

    /**
     * Constructs a new Quotation for the given Customer, Farm and Barn
     * combination, and associated with the given QuotationSystem. Initializes
     * the active flag.
     *
     * @param customer the Customer associated with this Quotation.
     * @param farm the Farm associated with this Quotation.
     * @param barn the Barn associated with this Quotation.
     * @param aSystem the QuotationSystem associated with this Quotation.
     */
    public Quotation(Customer customer, Farm farm, Barn barn, QuotationSystem aSystem) {
        // Every constructor ends here, so every new quotation starts active and with the
        // terms-of-service flag set.
        this.quotationActive = true;
        this.useBraladorTermsOfService = true;
        this.customer = customer;
        this.farm = farm;
        this.barn = barn;
        // setSystem is final, so no subclass override can run while the object is still being
        // constructed.
        setSystem(aSystem);
    }

    public Long getTransferId() {
        return transferId;
    }

    public void setTransferId(Long transferId) {
        this.transferId = transferId;
    }

    /**
     * Gets the value of the argument for the given parameter.
     *
     * @param param the parameter ID of the given parameter
     * @return the value of the Argument, if any, or null if no Argument has
     * been defined.
     */
    public final BigDecimal getArgumentValue(Param param) {
        for (Argument argument : argumentList) {
            // The first argument whose param id matches wins, and later duplicates are ignored. A
            // null result means either no argument exists or its datum is null. Every stored
            // argument must have a non-null param id.
            if (argument.getArgumentParamId().equals(param.getParamId())) {
                return argument.getArgumentDatum();
            }
        }
        return null;
    }

    /**
     * Gets the argument for the given parameter.
     *
     * @param param the parameter ID of the given parameter
     * @return the Argument object, if any, or null if no Argument has been
     * defined.
     */
    public final Argument getArgument(Param param) {
        // Same search as getArgumentValue, but returns the argument itself, so a null datum can be
        // told apart from a missing argument.
        for (Argument argument : argumentList) {
            if (argument.getArgumentParamId().equals(param.getParamId())) {
                return argument;
            }
        }
        return null;
    }

    /**
     * Gets the quotation name.
     *
     * @return the quotation name, identifying this Quotation in relation to
     * other quotations.
     */
    public final String getQuotationName() {
        return quotationName;
    }

    /**
     * Sets the quotation name.
     *
     * @param quotationName the quotation name, identifying this Quotation in
     * relation to other quotations.
     */
    public final void setQuotationName(String quotationName) {
        this.quotationName = quotationName;
    }

    /**
     * Gets the relative ordinal number of the quotation.
     *
     * @return the ordinal number of the quotation.
     */
    public final Integer getQuotationOrdnum() {
        return quotationOrdnum;
    }

    /**
     * Sets the relative ordinal number of the quotation.
     *
     * @param quotationOrdnum the ordinal number of the quotation.
     */
    public final void setQuotationOrdnum(Integer quotationOrdnum) {
        this.quotationOrdnum = quotationOrdnum;
    }

    /**
     * Gets the ID of the customer to which the quotation belongs.
     *
     * @return the ID of the Customer associated with this quotation.
     */
    public final Long getCustomerId() {
        // An attached customer's id takes precedence over the stored customerId, so setCustomerId
        // has no visible effect while a customer is attached. toString prints the stored field,
        // which may differ from this getter.
        return (customer == null) ? customerId : customer.getId();
    }

    /**
     * @param customerId the customerId to set
     */
    public final void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * @return the customer
     */
    public final Customer getCustomer() {
        return customer;
    }

    /**
     * @param customer the customer to set
     */
    public final void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Gets the ID of the system to which the quotation belongs.
     *
     * @return the ID of the QuotationSystem of which this quotation is made up.
     */
    public final Long getQuotationSystemId() {
        // The system's id wins over the stored quotationSystemId. The constructors attach whatever
        // system they receive, so the stored id counts only when that system is null.
        return (system == null) ? quotationSystemId : system.getSystemId();
    }

    /**
     * Sets the ID of the system to which the quotation belongs.
     *
     * @param quotationSystemId the ID of the QuotationSystem of which this
     * quotation is made up.
     */
    public final void setQuotationSystemId(Long quotationSystemId) {
        this.quotationSystemId = quotationSystemId;
    }

    /**
     * @return the system of this quotation.
     */
    public final QuotationSystem getSystem() {
        return system;
    }

    /**
     * @param system the system of this quotation.
     */
    public final void setSystem(QuotationSystem system) {
        this.system = system;
    }

    /**
     * Gets the ID of the quotation's type.
     *
     * @return the ID of the quotation's type.
     */
    public final Long getQuotationTypeId() {
        // The type's id wins over the stored quotationTypeId while a type is attached.
        return (type == null) ? quotationTypeId : type.getTypeId();
    }

    /**
     * Sets the ID of the quotation's type.
     *
     * @param quotationTypeId the new type.
     */
    public final void setQuotationTypeId(Long quotationTypeId) {
        this.quotationTypeId = quotationTypeId;
    }

    /**
     * Gets the quotation's type.
     *
     * @return the quotation's type.
     */
    public final QuotationType getType() {
        return type;
    }

    /**
     * Sets the quotation's type.
     *
     * @param type the new type.
     */
    public final void setType(QuotationType type) {
        this.type = type;
    }

    /**
     * Gets the ID of the quotation's style.
     *
     * @return the ID of the quotation's style.
     */
    public final Long getQuotationStyleId() {
        // The style's id wins over the stored quotationStyleId while a style is attached.
        return (style == null) ? quotationStyleId : style.getStyleId();
    }

    /**
     * Sets the ID of the quotation's style.
     *
     * @param quotationStyleId the new style.
     */
    public final void setQuotationStyleId(Long quotationStyleId) {
        this.quotationStyleId = quotationStyleId;
    }

    /**
     * Gets the quotation's style.
     *
     * @return the quotation's style.
     */
    public final QuotationStyle getStyle() {
        return style;
    }

    /**
     * Sets the quotation's style.
     *
     * @param style the new style.
     */
    public final void setStyle(QuotationStyle style) {
        this.style = style;
    }

    /**
     * Gets the ID of the quotation's model.
     *
     * @return the ID of the quotation's model.
     */
    public final Long getQuotationModelId() {
        // The model's id wins over the stored quotationModelId while a model is attached.
        return (model == null) ? quotationModelId : model.getModelId();
    }

    /**
     * Sets the ID of the quotation's model.
     *
     * @param quotationModelId the new model.
     */
    public final void setQuotationModelId(Long quotationModelId) {
        this.quotationModelId = quotationModelId;
    }

    /**
     * Gets the quotation's model.
     *
     * @return the quotation's model.
     */
    public final Model getModel() {
        return model;
    }

    /**
     * Sets the quotation's model.
     *
     * @param model the new model.
     */
    public final void setModel(Model model) {
        this.model = model;
    }

    /**
     * @return the quotationContractStartDate
     */
    public final Date getQuotationContractStartDate() {
        // Both getter and setter pass through TemporalUtils, as the other contract dates do. The
        // downtime and amendment dates further down are stored and returned directly.
        return TemporalUtils.safeCopyOfDate(quotationContractStartDate);
    }

    /**
     * @param quotationContractStartDate the quotationContractStartDate to set
     */
    public final void setQuotationContractStartDate(Date quotationContractStartDate) {
        this.quotationContractStartDate = TemporalUtils.safeCopyOfDate(quotationContractStartDate);
    }

    /**
     * @return the quotationContractEndDate
     */
    public final Date getQuotationContractEndDate() {
        return TemporalUtils.safeCopyOfDate(quotationContractEndDate);
    }

    /**
     * @param quotationContractEndDate the quotationContractEndDate to set
     */
    public final void setQuotationContractEndDate(Date quotationContractEndDate) {
        this.quotationContractEndDate = TemporalUtils.safeCopyOfDate(quotationContractEndDate);
    }

    /**
     * @return the quotationPlantInstallationDate
     */
    public final Date getQuotationPlantInstallationDate() {
        return TemporalUtils.safeCopyOfDate(quotationPlantInstallationDate);
    }

    /**
     * @param quotationPlantInstallationDate the quotationPlantInstallationDate
     * to set
     */
    public final void setQuotationPlantInstallationDate(Date quotationPlantInstallationDate) {
        this.quotationPlantInstallationDate = TemporalUtils.safeCopyOfDate(quotationPlantInstallationDate);
    }

    /**
     * @return the quotationAgreedFirstServiceDate
     */
    public final Date getQuotationAgreedFirstServiceDate() {
        return TemporalUtils.safeCopyOfDate(quotationAgreedFirstServiceDate);
    }

    /**
     * @param quotationAgreedFirstServiceDate the quotationAgreedFirstServiceDate to set
     */
    public final void setQuotationAgreedFirstServiceDate(Date quotationAgreedFirstServiceDate) {
        this.quotationAgreedFirstServiceDate = TemporalUtils.safeCopyOfDate(quotationAgreedFirstServiceDate);
    }

    /**
     * @return the notes
     */
    public final String getQuotationNotes() {
        return quotationNotes;
    }

    /**
     * @param quotationNotes the notes to set
     */
    public final void setQuotationNotes(String quotationNotes) {
        this.quotationNotes = quotationNotes;
    }

    /**
     * @return the created
     */
    public final Timestamp getCreated() {
        return TemporalUtils.safeCopyOfTimestamp(created);
    }

    /**
     * @param created the created to set
     */
    public final void setCreated(Timestamp created) {
        // Timestamp setters use the two-argument form with true, while getters use the
        // one-argument form. Keep this pairing when adding timestamp fields.
        this.created = TemporalUtils.safeCopyOfTimestamp(created, true);
    }

    /**
     * @return the updated
     */
    public final Timestamp getUpdated() {
        return TemporalUtils.safeCopyOfTimestamp(updated);
    }

    /**
     * @param updated the updated to set
     */
    public final void setUpdated(Timestamp updated) {
        this.updated = TemporalUtils.safeCopyOfTimestamp(updated, true);
    }

    /**
     * @return the createdBy
     */
    public final String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public final void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return the updatedBy
     */
    public final String getUpdatedBy() {
        return updatedBy;
    }

    /**
     * @param updatedBy the updatedBy to set
     */
    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * @return the modificationNum
     */
    public final Integer getModificationNum() {
        return modificationNum;
    }

    /**
     * @param modificationNum the modificationNum to set
     */
    public final void setModificationNum(Integer modificationNum) {
        this.modificationNum = modificationNum;
    }

    /**
     * @return the argumentList
     */
    public final List<Argument> getArgumentList() {
        return argumentList;
    }

    public final Argument getFirstArgument() {
        if (argumentList.isEmpty()) {
            return null;
        }
        // Returns null on an empty list instead of throwing IndexOutOfBoundsException; the other
        // getFirst methods behave the same.
        return argumentList.get(0);
    }

    public final void removeArgument(Argument rec) {
        // Removes the first element equal to rec by its equals, and does nothing when it is
        // absent. The back-reference on rec is left as it was.
        argumentList.remove(rec);
    }

    public final Argument addArgument() {
        Argument argument = new Argument();
        // The back-reference is set before the argument is added, so the argument already knows
        // its quotation when it joins the list.
        argument.setParentQuotation(this);
        argumentList.add(argument);
        return argument;
    }

    /**
     * Builds one section of getFullDetails; the other list string methods below follow the same
     * layout.
     */
    protected String argumentListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = getArgumentList().iterator();
        while (it.hasNext()) {
            Argument o = (Argument) it.next();
            // A null element is printed as #NULL# instead of throwing.
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        // The header is always emitted, so an empty list gives just "\nArguments:".
        return new StringBuilder().append("\nArguments:").
                append(result.toString()).toString();
    }

    /**
     * @return the assetList
     */
    public final List<Asset> getAssetList() {
        return assetList;
    }

    /**
     * @return the first asset.
     */
    public final Asset getFirstAsset() {
        if (assetList.isEmpty()) {
            return null;
        }
        return assetList.get(0);
    }

    public final void removeAsset(Asset rec) {
        assetList.remove(rec);
    }

    /**
     * Adds a new asset to the quotation.
     *
     * @return the newly added asset, ready for editing.
     */
    public final Asset addAsset() {
        Asset asset = new Asset();
        asset.setParentQuotation(this);
        assetList.add(asset);
        return asset;
    }

    /**
     * Adds an asset for the given asset item to this quotation.
     *
     * @param assetItem represents the parent item of the assets to be created
     * (component or consumable).
     * @param groupId the group ID by which the assets will be grouped.
     * @param assetType the asset's type: component, consumable.
     * @return the newly created asset, or null for any other asset type.
     */
    public final Asset addAsset(AssetItem assetItem, Long groupId, Integer assetType) {
        // Returns null without adding anything for any type other than component or consumable.
        // The item must be of the class that matches the type, or the cast throws a
        // ClassCastException.
        Asset asset = null;

        if (Asset.ASSET_TYPE_COMPONENT.equals(assetType)) {
            asset = new Asset(this, (Component) assetItem, groupId);

        } else if (Asset.ASSET_TYPE_CONSUMABLE.equals(assetType)) {
            asset = new Asset(this, (Consumable) assetItem, groupId);

        } else {
            return asset;
        }

        // The asset takes the plant installation date as it stands now. A later change to the
        // quotation's date does not reach assets already added.
        asset.setAssetInstallationDate(getQuotationPlantInstallationDate());

        // There is no duplicate check, so calling twice for the same item yields two assets.
        assetList.add(asset);

        return asset;
    }

    protected String assetListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = assetList.iterator();
        while (it.hasNext()) {
            Asset o = (Asset) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nAssets:").
                append(result.toString()).toString();
    }

    /**
     * @return the quotationPartList
     */
    public final List<QuotationPart> getQuotationPartList() {
        return quotationPartList;
    }

    public final QuotationPart getFirstQuotationPart() {
        if (quotationPartList.isEmpty()) {
            return null;
        }
        return quotationPartList.get(0);
    }

    public final void removeQuotationPart(QuotationPart rec) {
        quotationPartList.remove(rec);
    }

    /**
     * Returns the existing part for the same group, component, part and asset ordinal instead of
     * adding a duplicate, so the caller may receive an object that already holds values. Part,
     * group and component must be non-null.
     */
    public final QuotationPart addQuotationPart(Part part, Grouping group, Component component, int assetOrdnum) {
        for (QuotationPart quotePart : quotationPartList) {

            if ((quotePart.getGroupId().compareTo(group.getGroupingId()) == 0)
                    && (quotePart.getComponentId().compareTo(component.getComponentId()) == 0)
                    && (quotePart.getPartId().compareTo(part.getPartId()) == 0)
                    && (quotePart.getAssetOrdnum().compareTo(assetOrdnum) == 0)) {
                return quotePart;

            }
        }
        QuotationPart quotationPart = new QuotationPart();
        quotationPart.setPart(part);
        quotationPart.setPartId(part.getPartId());
        quotationPart.setComponent(component);
        quotationPart.setComponentId(component.getComponentId());
        quotationPart.setGroup(group);
        quotationPart.setGroupId(group.getGroupingId());
        quotationPart.setParentQuotation(this);
        // The part takes whatever id this quotation has at this moment, which may still be null.
        quotationPart.setQuotationId(this.id);
        quotationPartList.add(quotationPart);
        return quotationPart;
    }

    /**
     * Records the requests of one SFC row as a quotation part, updating the first matching part or
     * adding a new one.
     */
    public final void addQuotationPart(SfcModel sfc) {
        // An SFC with nothing requested is ignored: no fixed schedule, service and max interval
        // null or 0, no discount price, and neither one-time nor optional. A matching existing
        // part then keeps its previous request values, so clearing every request neither resets
        // nor removes it.
        boolean requestedIntervalsNotSet = sfc.getRequestedFixedSchedule() == null
                && (sfc.getRequestedServiceInterval() == null || sfc.getRequestedServiceInterval() == 0)
                && sfc.getDiscountPrice() == null
                && !sfc.isRequestedOneTime()
                && !sfc.isRequestedOptional()
                && (sfc.getRequestedMaxInterval() == null || sfc.getRequestedMaxInterval() == 0);
        if (requestedIntervalsNotSet) {
            return;
        }
        boolean found = false;
        for (QuotationPart quotationPart : quotationPartList) {
            // The match key is group, component, part, service task and asset ordinal. The
            // part-based overload matches without the service task. A null id on either side makes
            // compareTo throw a NullPointerException.
            if ((quotationPart.getGroupId().compareTo(sfc.getGroupId()) != 0)
                    || (quotationPart.getComponentId().compareTo(sfc.getComponent().getComponentId()) != 0)
                    || (quotationPart.getPartId().compareTo(sfc.getPart().getPartId()) != 0)
                    || (quotationPart.getServiceTaskId().compareTo(sfc.getServiceTaskId()) != 0)
                    || (quotationPart.getAssetOrdnum().compareTo(sfc.getAssetOrdnum()) != 0)) {
                continue;
            }
            // Only the first match is updated; the break leaves any later entry with the same key
            // untouched.
            quotationPart.setRequestedServiceInterval(sfc.getRequestedServiceInterval());
            quotationPart.setRequestedFixedSchedule(sfc.getRequestedFixedSchedule());
            quotationPart.setRequestedOneTime(sfc.isRequestedOneTime());
            quotationPart.setRequestedMaxInterval(sfc.getRequestedMaxInterval());
            quotationPart.setRequestedOptional(sfc.isRequestedOptional());
            quotationPart.setFrequencyUnit(sfc.getRequestedFrequencyUnit());
            quotationPart.setDiscountPrice(sfc.getDiscountPrice());

            found = true;
            break;
        }
        if (!found) {
            QuotationPart quotationPart = new QuotationPart();
            quotationPart.setParentQuotation(this);
            quotationPart.setQuotationId(this.id);
            quotationPart.setPart(sfc.getPart());
            quotationPart.setPartId(sfc.getPart().getPartId());
            if (sfc.getComponent() != null) {
                quotationPart.setComponent(sfc.getComponent());
                quotationPart.setComponentId(sfc.getComponent().getComponentId());
            }
            quotationPart.setGroupId(sfc.getGroupId());
            // The subsystem id must be non-null; intValue converts it to the int the part stores.
            quotationPart.setSubsystemId(sfc.getSubsystemId().intValue());
            quotationPart.setServiceTaskId(sfc.getServiceTaskId());
            quotationPart.setAssetOrdnum(sfc.getAssetOrdnum());

            quotationPart.setRequestedServiceInterval(sfc.getRequestedServiceInterval());
            quotationPart.setRequestedFixedSchedule(sfc.getRequestedFixedSchedule());
            quotationPart.setRequestedOneTime(sfc.isRequestedOneTime());
            quotationPart.setRequestedMaxInterval(sfc.getRequestedMaxInterval());
            quotationPart.setRequestedOptional(sfc.isRequestedOptional());
            // A new part records its frequency unit by id, and only when one is requested;
            // otherwise the id stays unset.
            if (sfc.getRequestedFrequencyUnit() != null) {
                quotationPart.setFrequencyUnitId(sfc.getRequestedFrequencyUnit().getId());
            }
            quotationPart.setDiscountPrice(sfc.getDiscountPrice());
            quotationPartList.add(quotationPart);

        }

    }

    protected String quotationPartListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = getQuotationPartList().iterator();
        while (it.hasNext()) {
            QuotationPart o = (QuotationPart) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nParts:").
                append(result.toString()).toString();
    }

    /**
     * Gets the quotation SFC for the given SFC, group and asset ordinal, adding
     * a new one if none exists yet.
     */
    public final QuotationSfc addQuotationSfc(Sfc sfc, Grouping group, int assetOrdnum) {
        // Same lookup-or-create rule as for parts: group, SFC id and asset ordinal identify one
        // entry.
        for (QuotationSfc quotationSfc : quotationSfcList) {
            if ((quotationSfc.getGroupId().compareTo(group.getGroupingId()) == 0)
                    && (quotationSfc.getSfcId().compareTo(sfc.getId()) == 0)
                    && (quotationSfc.getAssetOrdnum().compareTo(assetOrdnum) == 0)) {
                return quotationSfc;
            }
        }
        QuotationSfc quotationSfc = new QuotationSfc();
        quotationSfc.setSfc(sfc);
        quotationSfc.setSfcId(sfc.getId());
        quotationSfc.setGroup(group);
        quotationSfc.setGroupId(group.getGroupingId());
        quotationSfc.setQuotation(this);
        quotationSfc.setQuotationId(id);
        quotationSfcList.add(quotationSfc);
        return quotationSfc;
    }

    /**
     * Records the requests of one SFC row as a quotation SFC, updating the first matching entry or
     * adding a new one.
     */
    public final void addQuotationSfc(SfcModel sfcModel) {
        Integer requestedServiceInterval = sfcModel.getRequestedServiceInterval();
        Integer requestedMaxInterval = sfcModel.getRequestedMaxInterval();
        // The entry is kept when a service interval is set, or when it is one-time, or when a max
        // interval is set. For example, interval 0, max 0 and not one-time is skipped; interval 0
        // with max 6 is kept; interval null but one-time is kept. Unlike parts, fixed schedule,
        // optional and discount price are not considered. A skipped request leaves an existing
        // match untouched.
        if (requestedServiceInterval == null || requestedServiceInterval.equals(0)) {
            if (!sfcModel.isRequestedOneTime()) {
                if (requestedMaxInterval == null || requestedMaxInterval.equals(0)) {
                    return;
                }
            }
        }
        boolean found = false;
        for (QuotationSfc quotationSfc : quotationSfcList) {
            // The key is group, SFC id and asset ordinal, so the model must carry a non-null Sfc.
            if ((quotationSfc.getGroupId().compareTo(sfcModel.getGroupId()) != 0)
                    || (quotationSfc.getSfcId().compareTo(sfcModel.getSfc().getId()) != 0)
                    || (quotationSfc.getAssetOrdnum().compareTo(sfcModel.getAssetOrdnum()) != 0)) {
                continue;
            }
            quotationSfc.setRequestedServiceInterval(requestedServiceInterval);
            quotationSfc.setRequestedOneTime(sfcModel.isRequestedOneTime());
            quotationSfc.setRequestedMaxInterval(requestedMaxInterval);
            FrequencyUnit requestedFrequencyUnit = sfcModel.getRequestedFrequencyUnit();
            // The unit object is overwritten even with null, so a request without a unit clears
            // it. The stored unit id changes only when a unit is given.
            quotationSfc.setFrequencyUnit(requestedFrequencyUnit);
            if (requestedFrequencyUnit != null) {
                quotationSfc.setFrequencyUnit(requestedFrequencyUnit);
                quotationSfc.setFrequencyUnitId(requestedFrequencyUnit.getId());
            }
            found = true;
            break;
        }
        if (!found) {
            QuotationSfc quotationSfc = new QuotationSfc();
            Sfc sfc = sfcModel.getSfc();

            quotationSfc.setSfc(sfc);
            quotationSfc.setSfcId(sfc.getId());
            // The new entry is tied to its group by id only; no Grouping object is set, unlike
            // addQuotationSfc(Sfc, Grouping, int).
            quotationSfc.setGroupId(sfcModel.getGroupId());
            quotationSfc.setQuotation(this);
            quotationSfc.setQuotationId(id);

            quotationSfc.setRequestedServiceInterval(requestedServiceInterval);
            quotationSfc.setRequestedOneTime(sfcModel.isRequestedOneTime());
            quotationSfc.setRequestedMaxInterval(requestedMaxInterval);
            FrequencyUnit requestedFrequencyUnit = sfcModel.getRequestedFrequencyUnit();
            if (requestedFrequencyUnit != null) {
                quotationSfc.setFrequencyUnit(requestedFrequencyUnit);
                quotationSfc.setFrequencyUnitId(requestedFrequencyUnit.getId());
            }
            // Only this path stores the asset ordinal on a new quotation SFC.
            quotationSfc.setAssetOrdnum(sfcModel.getAssetOrdnum());
            quotationSfcList.add(quotationSfc);
        }
    }

    public final QuotationAnimalType addQuotationAnimalType(AnimalType animalType) {
        for (QuotationAnimalType quotationAnimalType : quotationAnimalTypeList) {
            // At most one entry is kept per animal type id; the stored id of each entry must be
            // non-null.
            if (quotationAnimalType.getAnimalTypeId().compareTo(animalType.getId()) == 0) {
                return quotationAnimalType;
            }
        }
        QuotationAnimalType quotationAnimalType = new QuotationAnimalType();
        quotationAnimalType.setAnimalType(animalType);
        quotationAnimalType.setAnimalTypeId(animalType.getId());
        quotationAnimalType.setQuotation(this);
        quotationAnimalType.setQuotationId(id);
        quotationAnimalTypeList.add(quotationAnimalType);
        return quotationAnimalType;
    }

    /**
     * Gets the first quotation group of this quotation
     *
     * @return the first quotation group.
     */
    public final QuotationGroup getFirstQuotationGroup() {
        if (quotationGroupList.isEmpty()) {
            return null;
        }
        return quotationGroupList.get(0);
    }

    /**
     * Removes the given quotation group from this quotation.
     *
     * @param rec the quotation group to be removed.
     */
    public final void removeQuotationGroup(QuotationGroup rec) {
        quotationGroupList.remove(rec);
    }

    public final QuotationGroup addQuotationGroup(Long groupId) {
        // At most one group entry is kept per grouping id. The given id must be non-null, since
        // compareTo(null) throws.
        for (QuotationGroup quoteGroup : quotationGroupList) {
            if (quoteGroup.getQuo2groGroupingId().compareTo(groupId) == 0) {
                return quoteGroup;
            }
        }
        QuotationGroup quo2gro = new QuotationGroup();
        quo2gro.setParentQuotation(this);
        quo2gro.setQuo2groGroupingId(groupId);
        quotationGroupList.add(quo2gro);
        return quo2gro;
    }

    public final QuotationGroup addQuotationGroup(Grouping group) {
        for (QuotationGroup quoteGroup : quotationGroupList) {
            // Same rule keyed on the grouping's id; the new entry receives only the Grouping
            // object through setGrouping.
            if (quoteGroup.getQuo2groGroupingId().compareTo(group.getGroupingId()) == 0) {
                return quoteGroup;
            }
        }
        QuotationGroup quo2gro = new QuotationGroup();
        quo2gro.setParentQuotation(this);
        quo2gro.setGrouping(group);
        quotationGroupList.add(quo2gro);
        return quo2gro;
    }

    /**
     * @return the quotationGroupList
     */
    public final List<QuotationGroup> getQuotationGroupList() {
        return quotationGroupList;
    }

    public final String quotationGroupListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = getQuotationGroupList().iterator();
        while (it.hasNext()) {
            QuotationGroup o = (QuotationGroup) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nGroups:").
                append(result.toString()).toString();
    }

    /**
     * @return the quotationDetergentList
     */
    public final List<QuotationDetergent> getQuotationDetergentList() {
        return quotationDetergentList;
    }

    /**
     * Gets the first quotation detergent of this quotation
     *
     * @return the first quotation detergent.
     */
    public final QuotationDetergent getFirstQuotationDetergent() {
        if (quotationDetergentList.isEmpty()) {
            return null;
        }
        return quotationDetergentList.get(0);
    }

    /**
     * Removes the given quotation detergent from this quotation.
     *
     * @param rec the quotation detergent to be removed.
     */
    public final void removeQuotationDetergent(QuotationDetergent rec) {
        quotationDetergentList.remove(rec);
    }

    /**
     * Adds the given quotation detergent to this quotation.
     *
     * @param quotationDetergent the quotation detergent to be added.
     */
    public final void addQuotationDetergent(QuotationDetergent quotationDetergent) {
        // No duplicate check is made: adding the same detergent twice lists it twice.
        quotationDetergent.setParentQuotation(this);
        quotationDetergentList.add(quotationDetergent);
    }

    /**
     * Adds a quotation detergent for the given detergent to this quotation.
     *
     * @param d the detergent to be added.
     * @return the newly added detergent, ready for editing.
     */
    public final QuotationDetergent addDetergent(Detergent d) {
        // Always adds a new entry, even when the detergent is already present.
        QuotationDetergent quo2det = new QuotationDetergent(d);
        quo2det.setParentQuotation(this);
        quotationDetergentList.add(quo2det);
        return quo2det;
    }

    public final String quotationDetergentListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = getQuotationDetergentList().iterator();
        while (it.hasNext()) {
            QuotationDetergent o = (QuotationDetergent) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nDetergents:").
                append(result.toString()).toString();
    }

    /**
     * @return the dosageList
     */
    public final List<Dosage> getDosageList() {
        return dosageList;
    }

    public final Dosage getFirstDosage() {
        if (dosageList.isEmpty()) {
            return null;
        }
        return dosageList.get(0);
    }

    public final void removeDosage(Dosage rec) {
        dosageList.remove(rec);
    }

    public final Dosage addDosage() {
        Dosage dosage = new Dosage();
        dosage.setParentQuotation(this);
        dosageList.add(dosage);
        return dosage;
    }

    /**
     * No duplicate check is made, unlike the group, part and SFC adders.
     */
    public final void addDosage(Dosage dosage) {
        dosage.setParentQuotation(this);
        dosageList.add(dosage);
    }

    protected String dosageListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = getDosageList().iterator();
        while (it.hasNext()) {
            Dosage o = (Dosage) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nDosages:").
                append(result.toString()).toString();
    }

    /**
     * @return the visitList
     */
    public final List<Visit> getVisitList() {
        return visitList;
    }

    public final Visit getFirstVisit() {
        if (visitList.isEmpty()) {
            return null;
        }
        return visitList.get(0);
    }

    public final void removeVisit(Visit rec) {
        visitList.remove(rec);
    }

    public final Visit addVisit() {
        Visit visit = new Visit();
        // Visits take their back-reference through setVisitParentQuotation, not
        // setParentQuotation.
        visit.setVisitParentQuotation(this);
        visitList.add(visit);
        return visit;
    }

    /**
     * Adds a maintenance visit labour time link to a specific visit type for
     * this quotation.
     *
     * @param visitTypeId identifies the maintenance visit type.
     * @param labourTime represents the number of labour time hours to be
     * associated with the given visit type.
     */
    public void addMaintenanceVisitTypeLabourTime(Long visitTypeId, BigDecimal labourTime) {
        // The entry is linked by quotation id only, with no parent reference. Repeated calls for
        // the same visit type add several entries. The list shows up in toString but has no
        // section of its own in getFullDetails.
        MaintenanceVisitTypeLabourTime visitTypeLabourTime = new MaintenanceVisitTypeLabourTime();
        visitTypeLabourTime.setQuotationId(this.id);
        visitTypeLabourTime.setVisitTypeId(visitTypeId);
        visitTypeLabourTime.setVisitTypeLaborTime(labourTime);

        maintenanceVisitTypeLabourTimeList.add(visitTypeLabourTime);
    }

    protected String visitListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = visitList.iterator();
        while (it.hasNext()) {
            Visit o = (Visit) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nVisits:").
                append(result.toString()).toString();
    }

    /**
     * @return the additionalArticleList
     */
    public final List<AdditionalArticle> getAdditionalArticleList() {
        return additionalArticleList;
    }

    /**
     * Adds a new additional article to this quotation.
     *
     * @return the newly created additional article.
     */
    public final AdditionalArticle addAdditionalArticle() {
        AdditionalArticle article = new AdditionalArticle();
        // The article is linked by quotation id only; no parent reference is set, unlike assets or
        // dosages.
        article.setQuotationId(id);
        additionalArticleList.add(article);
        return article;
    }

    protected String additionalArticleListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = additionalArticleList.iterator();
        while (it.hasNext()) {
            AdditionalArticle o = (AdditionalArticle) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nAdditional articles:").
                append(result.toString()).toString();
    }

    /**
     * @return the quotationLaborSum
     */
    public final BigDecimal getQuotationLaborSum() {
        return quotationLaborSum;
    }

    /**
     * @param quotationLaborSum the quotationLaborSum to set
     */
    public final void setQuotationLaborSum(BigDecimal quotationLaborSum) {
        this.quotationLaborSum = quotationLaborSum;
    }

    /**
     * @return the quotationPartDiscount
     */
    public final BigDecimal getQuotationPartDiscount() {
        return quotationPartDiscount;
    }

    /**
     * @param quotationPartDiscount the quotationPartDiscount to set
     */
    public final void setQuotationPartDiscount(BigDecimal quotationPartDiscount) {
        this.quotationPartDiscount = quotationPartDiscount;
    }

    /**
     * @return the quotationConsumableDiscount
     */
    public final BigDecimal getQuotationConsumableDiscount() {
        return quotationConsumableDiscount;
    }

    /**
     * @param quotationConsumableDiscount the quotationConsumableDiscount to set
     */
    public final void setQuotationConsumableDiscount(BigDecimal quotationConsumableDiscount) {
        this.quotationConsumableDiscount = quotationConsumableDiscount;
    }

    /**
     * @return the quotationLaborDiscount
     */
    public final BigDecimal getQuotationLaborDiscount() {
        return quotationLaborDiscount;
    }

    /**
     * @param quotationLaborDiscount the quotationLaborDiscount to set
     */
    public final void setQuotationLaborDiscount(BigDecimal quotationLaborDiscount) {
        this.quotationLaborDiscount = quotationLaborDiscount;
    }

    /**
     * @return the quotationBillingFrequency
     */
    public final Integer getQuotationBillingFrequency() {
        return quotationBillingFrequency;
    }

    /**
     * @param quotationBillingFrequency the quotationBillingFrequency to set
     */
    public final void setQuotationBillingFrequency(Integer quotationBillingFrequency) {
        this.quotationBillingFrequency = quotationBillingFrequency;
    }

    /**
     * @return the quotationPaymentTerm
     */
    public final Integer getQuotationPaymentTerm() {
        return quotationPaymentTerm;
    }

    /**
     * @param quotationPaymentTerm the quotationPaymentTerm to set
     */
    public final void setQuotationPaymentTerm(Integer quotationPaymentTerm) {
        this.quotationPaymentTerm = quotationPaymentTerm;
    }

    /**
     * @return the quotationContractSigned
     */
    public final boolean isQuotationContractSigned() {
        return quotationContractSigned;
    }

    /**
     * @param quotationContractSigned the quotationContractSigned to set
     */
    public final void setQuotationContractSigned(boolean quotationContractSigned) {
        this.quotationContractSigned = quotationContractSigned;
    }

    /**
     * @return the quotationContractSignDate
     */
    public final Date getQuotationContractSignDate() {
        return TemporalUtils.safeCopyOfDate(quotationContractSignDate);
    }

    /**
     * @param quotationContractSignDate the quotationContractSignDate to set
     */
    public final void setQuotationContractSignDate(Date quotationContractSignDate) {
        this.quotationContractSignDate = TemporalUtils.safeCopyOfDate(quotationContractSignDate);
    }

    /**
     * @return the quotationActive
     */
    public final boolean isQuotationActive() {
        return quotationActive;
    }

    /**
     * @param quotationActive the quotationActive to set
     */
    public final void setQuotationActive(boolean quotationActive) {
        this.quotationActive = quotationActive;
    }

    /**
     * @return the quotationYieldPerCow
     */
    public final BigDecimal getQuotationYieldPerCow() {
        return quotationYieldPerCow;
    }

    /**
     * @param quotationYieldPerCow the quotationYieldPerCow to set
     */
    public final void setQuotationYieldPerCow(BigDecimal quotationYieldPerCow) {
        this.quotationYieldPerCow = quotationYieldPerCow;
    }

    /**
     * @return the quotationLastKnownServiceDate
     */
    public final Date getQuotationLastKnownServiceDate() {
        return TemporalUtils.safeCopyOfDate(quotationLastKnownServiceDate);
    }

    /**
     * @param quotationLastKnownServiceDate the quotationLastKnownServiceDate to
     * set
     */
    public final void setQuotationLastKnownServiceDate(Date quotationLastKnownServiceDate) {
        this.quotationLastKnownServiceDate = TemporalUtils.safeCopyOfDate(quotationLastKnownServiceDate);
    }

    /**
     * Gets the full details of the quotation, including all sublists.
     *
     * @return the quotation details.
     */
    public final String getFullDetails() {
        StringBuilder sb = new StringBuilder(256);

        // Appending this contributes toString(). Each section then begins on a new line with its
        // header, even when its list is empty. Discounts are not among the sections.
        sb.append(this).
                append(argumentListString()).
                append(quotationGroupListString()).
                append(assetListString()).
                append(dosageListString()).
                append(quotationDetergentListString()).
                append(quotationPartListString()).
                append(additionalArticleListString()).
                append(visitListString()).
                append(vmsInstancesListString()).
                append(assetVmsInstancesListString());
        // Visit tasks come after all sections, each on its own line, with the same indent the list
        // separator uses.
        for (Visit visit : getVisitList()) {
            sb.append("\n         ").
                    append(visit.visitTaskString());
        }

        return sb.toString();
    }

    /**
     * Gets the details of the quotation, including its arguments.
     *
     * @return the quotation details.
     */
    public final String getArgumentsDetails() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(this).append(argumentListString());
        return sb.toString();
    }

    /**
     * @return the additionalLaborFee
     */
    public final BigDecimal getAdditionalLaborFee() {
        return additionalLaborFee;
    }

    /**
     * @param additionalLaborFee the additionalLaborFee to set
     */
    public final void setAdditionalLaborFee(BigDecimal additionalLaborFee) {
        this.additionalLaborFee = additionalLaborFee;
    }

    /**
     * @return the showPartDiscount
     */
    public final boolean isShowPartDiscount() {
        return showPartDiscount;
    }

    /**
     * @param showPartDiscount the showPartDiscount to set
     */
    public final void setShowPartDiscount(boolean showPartDiscount) {
        this.showPartDiscount = showPartDiscount;
    }

    /**
     * @return the showConsumableDiscount
     */
    public final boolean isShowConsumableDiscount() {
        return showConsumableDiscount;
    }

    /**
     * @param showConsumableDiscount the showConsumableDiscount to set
     */
    public final void setShowConsumableDiscount(boolean showConsumableDiscount) {
        this.showConsumableDiscount = showConsumableDiscount;
    }

    /**
     * @return the showLaborDiscount
     */
    public final boolean isShowLaborDiscount() {
        return showLaborDiscount;
    }

    /**
     * @param showLaborDiscount the showLaborDiscount to set
     */
    public final void setShowLaborDiscount(boolean showLaborDiscount) {
        this.showLaborDiscount = showLaborDiscount;
    }

    public boolean isPartDealerFlag() {
        return partDealerFlag;
    }

    public void setPartDealerFlag(boolean partDealerFlag) {
        this.partDealerFlag = partDealerFlag;
    }

    public boolean isConsumableDealerFlag() {
        return consumableDealerFlag;
    }

    public void setConsumableDealerFlag(boolean consumableDealerFlag) {
        this.consumableDealerFlag = consumableDealerFlag;
    }

    public boolean isLaborDealerFlag() {
        return laborDealerFlag;
    }

    public void setLaborDealerFlag(boolean laborDealerFlag) {
        this.laborDealerFlag = laborDealerFlag;
    }

    /**
     * @return the useBraladorTermsOfService
     */
    public final boolean isUseBraladorTermsOfService() {
        return useBraladorTermsOfService;
    }

    /**
     * @param useBraladorTermsOfService the useBraladorTermsOfService to set
     */
    public final void setUseBraladorTermsOfService(boolean useBraladorTermsOfService) {
        this.useBraladorTermsOfService = useBraladorTermsOfService;
    }

    /**
     * @return the serialNumber
     */
    public final String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the farmId
     */
    public final Long getFarmId() {
        // The farm's id wins over the stored farmId while a farm is attached.
        return (farm == null) ? farmId : farm.getId();
    }

    /**
     * @param farmId the farmId to set
     */
    public final void setFarmId(Long farmId) {
        this.farmId = farmId;
    }

    /**
     * @return the barnId
     */
    public final Long getBarnId() {
        // The barn's id wins over the stored barnId while a barn is attached.
        return (barn == null) ? barnId : barn.getId();
    }

    /**
     * @param barnId the barnId to set
     */
    public final void setBarnId(Long barnId) {
        this.barnId = barnId;
    }

    /**
     * Gets the list of VMS instances linked to this quotation.
     *
     * @return the list of linked VMS instances.
     */
    public final List<VmsInstance> getVmsInstanceList() {
        return vmsInstanceList;
    }

    /**
     * Gets the first VMS instance linked to this quotation.
     *
     * @return the first linked VMS instance.
     */
    public final VmsInstance getFirstVmsInstance() {
        if (vmsInstanceList.isEmpty()) {
            return null;
        }
        return vmsInstanceList.get(0);
    }

    /**
     * Removes a VMS instance link from this quotation.
     *
     * @param rec the VMS instance link to be removed.
     */
    public final void removeVmsInstance(VmsInstance rec) {
        vmsInstanceList.remove(rec);
    }

    /**
     * Adds a link to a VMS instance to this quotation.
     *
     * @param vmsInstance the VMS instance to be linked.
     */
    public final void addVmsInstance(VmsInstance vmsInstance) {
        // The instance's quotation id is overwritten with this quotation's current id, which may
        // still be null.
        vmsInstance.setQuotationId(this.id);
        vmsInstanceList.add(vmsInstance);
    }

    /**
     * Adds a VMS instance to this quotation.
     *
     * @return the newly create VMS instance.
     */
    public final VmsInstance addVmsInstance() {
        VmsInstance vmsInstance = new VmsInstance();
        vmsInstance.setQuotationId(this.id);
        vmsInstanceList.add(vmsInstance);
        return vmsInstance;
    }

    public final String vmsInstancesListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = vmsInstanceList.iterator();
        while (it.hasNext()) {
            VmsInstance o = (VmsInstance) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nVMS Instances:").
                append(result.toString()).toString();
    }

    /**
     * Gets the list of assets to which VMS instances are linked to this
     * quotation.
     *
     * @return the list of linked assets to VMS instances.
     */
    public final List<AssetVmsInstance> getAssetVmsInstanceList() {
        return assetVmsInstanceList;
    }

    /**
     * Gets the first asset to which a VMS instance is linked to this quotation.
     *
     * @return the first linked asset to a VMS instance.
     */
    public final AssetVmsInstance getFirstAssetVmsInstance() {
        if (assetVmsInstanceList.isEmpty()) {
            return null;
        }
        return assetVmsInstanceList.get(0);
    }

    /**
     * Removes a asset to VMS instance link from this quotation.
     *
     * @param rec the asset to VMS instance link to be removed.
     */
    public final void removeAssetVmsInstance(AssetVmsInstance rec) {
        assetVmsInstanceList.remove(rec);
    }

    /**
     * Adds a link between an asset and a VMS instance to this quotation.
     *
     * @param assetVmsInstance the asset the VMS instance to be linked.
     */
    public final void addAssetVmsInstance(AssetVmsInstance assetVmsInstance) {
        assetVmsInstance.setQuotationId(this.id);
        assetVmsInstanceList.add(assetVmsInstance);
    }

    /**
     * Adds a new asset to VMS instance link to this quotation.
     *
     * @return the newly create asset to VMS instance link.
     */
    public final AssetVmsInstance addAssetVmsInstance() {
        AssetVmsInstance assetVmsInstance = new AssetVmsInstance();
        assetVmsInstance.setQuotationId(this.id);
        assetVmsInstanceList.add(assetVmsInstance);
        return assetVmsInstance;
    }

    public final String assetVmsInstancesListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = assetVmsInstanceList.iterator();
        while (it.hasNext()) {
            AssetVmsInstance o = (AssetVmsInstance) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nAssets and VMS Instances links:").
                append(result.toString()).toString();

    }

    /**
     * Gets the list of discounts and interests linked to this quotation.
     *
     * @return the list of linked discounts and interests.
     */
    public final List<DiscountInterest> getDiscountList() {
        return discountList;
    }

    /**
     * Gets the first discount linked to this quotation.
     *
     * @return the first linked discount.
     */
    public final DiscountInterest getFirstDiscount() {
        if (discountList.isEmpty()) {
            return null;
        }
        return discountList.get(0);
    }

    /**
     * Removes a discount from this quotation.
     *
     * @param rec the discount link to be removed.
     */
    public final void removeDiscount(DiscountInterest rec) {
        discountList.remove(rec);
    }

    /**
     * Adds a link to a discount and interest to this quotation.
     *
     * @param discountInterest the discount and interest to be linked.
     */
    public final void addDiscount(DiscountInterest discountInterest) {
        // The quotation id is overwritten as for VMS instances. Discounts have no section in
        // getFullDetails.
        discountInterest.setQuotationId(this.id);
        discountList.add(discountInterest);
    }

    /**
     * Adds a discount and interest to this quotation.
     *
     * @return the newly create discount and interest.
     */
    public final DiscountInterest addDiscount() {
        DiscountInterest discountInterest = new DiscountInterest();
        discountInterest.setQuotationId(this.id);
        discountList.add(discountInterest);
        return discountInterest;
    }

    public final String discountListString() {
        String separator = "\n         ";
        StringBuilder result = new StringBuilder();
        Iterator it = discountList.iterator();
        while (it.hasNext()) {
            DiscountInterest o = (DiscountInterest) it.next();
            result.append(null != o ? o.toString() : "#NULL#");
            if (it.hasNext()) {
                result.append(separator);
            }
        }
        return new StringBuilder().append("\nDiscounts:").
                append(result.toString()).toString();
    }

    /**
     * @return the farm
     */
    public final Farm getFarm() {
        return farm;
    }

    /**
     * @return the barn
     */
    public final Barn getBarn() {
        return barn;
    }

    /**
     * @return the quotationTotalSum
     */
    public final BigDecimal getQuotationTotalSum() {
        return quotationTotalSum;
    }

    /**
     * @param quotationTotalSum the quotationTotalSum to set
     */
    public final void setQuotationTotalSum(BigDecimal quotationTotalSum) {
        this.quotationTotalSum = quotationTotalSum;
    }

    /**
     * @return the personalNotes
     */
    public final String getPersonalNotes() {
        return personalNotes;
    }

    /**
     * @param personalNotes the personalNotes to set
     */
    public final void setPersonalNotes(String personalNotes) {
        this.personalNotes = personalNotes;
    }

    public Integer getLaborType() {
        return laborType;
    }

    public void setLaborType(Integer laborType) {
        this.laborType = laborType;
    }

    public final Date getFirstDeliveryDate() {
        return TemporalUtils.safeCopyOfDate(firstDeliveryDate);
    }

    public void setFirstDeliveryDate(Date firstDeliveryDate) {
        this.firstDeliveryDate = TemporalUtils.safeCopyOfDate(firstDeliveryDate);
    }

    public List<QuotationSfc> getQuotationSfcList() {
        return quotationSfcList;
    }

    public List<QuotationAnimalType> getQuotationAnimalTypeList() {
        return quotationAnimalTypeList;
    }

    public Date getDowntimeFromDate() {
        return downtimeFromDate;
    }

    public void setDowntimeFromDate(Date downtimeFromDate) {
        this.downtimeFromDate = downtimeFromDate;
    }

    public Date getDowntimeToDate() {
        return downtimeToDate;
    }

    public void setDowntimeToDate(Date downtimeToDate) {
        this.downtimeToDate = downtimeToDate;
    }

    public Date getDowntimeMaintenanceDate() {
        return downtimeMaintenanceDate;
    }

    public void setDowntimeMaintenanceDate(Date downtimeMaintenanceDate) {
        this.downtimeMaintenanceDate = downtimeMaintenanceDate;
    }

    public Date getDowntimeConsumableDeliveryDate() {
        return downtimeConsumableDeliveryDate;
    }

    public void setDowntimeConsumableDeliveryDate(Date downtimeConsumableDeliveryDate) {
        this.downtimeConsumableDeliveryDate = downtimeConsumableDeliveryDate;
    }

    public Integer getInterestApplicationFrequency() {
        return interestApplicationFrequency;
    }

    public void setInterestApplicationFrequency(Integer interestApplicationFrequency) {
        this.interestApplicationFrequency = interestApplicationFrequency;
    }

    public Long getQuotationSystemGroupId() {
        return quotationSystemGroupId;
    }

    public void setQuotationSystemGroupId(Long quotationSystemGroupId) {
        this.quotationSystemGroupId = quotationSystemGroupId;
    }

    public QuotationSystemGroup getQuotationSystemGroup() {
        return quotationSystemGroup;
    }

    public void setQuotationSystemGroup(QuotationSystemGroup quotationSystemGroup) {
        this.quotationSystemGroup = quotationSystemGroup;
    }

    /**
     * @return the installationType
     */
    public Integer getInstallationType() {
        return installationType;
    }

    /**
     * @param installationType the installationType to set
     */
    public void setInstallationType(Integer installationType) {
        this.installationType = installationType;
    }

    /**
     * @return the mileage tariff
     */
    public BigDecimal getQuotationLaborMileage() {
        return quotationLaborMileage;
    }

    /**
     * @param quotationLaborMileage the mileage tariff to set
     */
    public void setQuotationLaborMileage(BigDecimal quotationLaborMileage) {
        this.quotationLaborMileage = quotationLaborMileage;
    }

    /**
     * @return the travel cost
     */
    public BigDecimal getQuotationLaborTravelCost() {
        return quotationLaborTravelCost;
    }

    /**
     * @param quotationLaborTravelCost the travel cost to set
     */
    public void setQuotationLaborTravelCost(BigDecimal quotationLaborTravelCost) {
        this.quotationLaborTravelCost = quotationLaborTravelCost;
    }

    /**
     * @return the travel distance
     */
    public BigDecimal getQuotationLaborTravelDistance() {
        return quotationLaborTravelDistance;
    }

    /**
     * @param quotationLaborTravelDistance the travel distance to set
     */
    public void setQuotationLaborTravelDistance(BigDecimal quotationLaborTravelDistance) {
        this.quotationLaborTravelDistance = quotationLaborTravelDistance;
    }

    public Long getSupportContractTypeId() {
        return supportContractTypeId;
    }

    public void setSupportContractTypeId(Long supportContractTypeId) {
        this.supportContractTypeId = supportContractTypeId;
    }

    /**
     * Membership is decided by the stored id alone. An attached group object with no id set counts
     * as not being in a group.
     */
    public boolean isPartOfQuotationSystemGroup() {

        if (this.quotationSystemGroupId != null) {
            return true;
        }
        return false;
    }

    public List<QuotationLinerGuideData> getQuotationLinerGuideDataList() {
        return quotationLinerGuideDataList;
    }

    /**
     * Replaces the list object itself. This is the only child list that is not final, so a caller
     * holding the old list no longer sees this quotation's entries.
     */
    public void setQuotationLinerGuideDataList(List<QuotationLinerGuideData> quotationLinerGuideDataList) {
        this.quotationLinerGuideDataList = quotationLinerGuideDataList;
    }

    public BigDecimal getYearlySupportFee() {
        return yearlySupportFee;
    }

    public void setYearlySupportFee(BigDecimal yearlySupportFee) {
        this.yearlySupportFee = yearlySupportFee;
    }

    /**
     * @return the sapIntegrated
     */
    public final boolean isSapIntegrated() {
        return sapIntegrated;
    }

    /**
     * @param sapIntegrated value to set
     */
    public final void setSapIntegrated(boolean sapIntegrated) {
        this.sapIntegrated = sapIntegrated;
    }

    /**
     * @return the orderCombination
     */
    public final boolean isOrderCombination() {
        return orderCombination;
    }

    /**
     * @param orderCombination value to set
     */
    public final void setOrderCombination(boolean orderCombination) {
        this.orderCombination = orderCombination;
    }

    /**
     * @return the bulkOrder
     */
    public final Integer getQuotationBulkOrder() {
        return quotationBulkOrder;
    }

    /**
     * @param quotationBulkOrder value to set
     */
    public final void setQuotationBulkOrder(Integer quotationBulkOrder) {
        this.quotationBulkOrder = quotationBulkOrder;
    }

    /**
     * @return the completeDelivery
     */
    public final Integer getQuotationCompleteDelivery() {
        return quotationCompleteDelivery;
    }

    /**
     * @param quotationCompleteDelivery value to set
     */
    public final void setQuotationCompleteDelivery(Integer quotationCompleteDelivery) {
        this.quotationCompleteDelivery = quotationCompleteDelivery;
    }

    public String getContractSapId() {
        return contractSapId;
    }

    public void setContractSapId(String contractSapId) {
        this.contractSapId = contractSapId;
    }

    public String getWbsElement() {
        return wbsElement;
    }

    public void setWbsElement(String wbsElement) {
        this.wbsElement = wbsElement;
    }

    public Long getOriginalContractQuotationId() {
        return originalContractQuotationId;
    }

    public void setOriginalContractQuotationId(Long originalContractQuotationId) {
        this.originalContractQuotationId = originalContractQuotationId;
    }

    public Long getRenewalContractQuotationId() {
        return renewalContractQuotationId;
    }

    public void setRenewalContractQuotationId(Long renewalContractQuotationId) {
        this.renewalContractQuotationId = renewalContractQuotationId;
    }

    /**
     * Relevant for Milking Robot systems only
     *
     * @return number of contracted running hours for this quotation
     */
    public Integer getRunningHours() {
        return runningHours;
    }

    /**
     * Relevant for Milking Robot systems only
     *
     * @param runningHours the number of running hours to be contracted
     */
    public void setRunningHours(Integer runningHours) {
        this.runningHours = runningHours;
    }

    /**
     * A reference number that can be used to identify the system by the
     * operator in contracts signed for systems not covered by TAS.
     *
     * @return the reference number of the system.
     */
    public String getSystemReferenceNumber() {
        return systemReferenceNumber;
    }

    /**
     * Sets the reference number that can be used to identify the system by the
     * operator in contracts signed for systems not covered by TAS.
     *
     * @param systemReferenceNumber the reference number of the system.
     */
    public void setSystemReferenceNumber(String systemReferenceNumber) {
        this.systemReferenceNumber = systemReferenceNumber;
    }

    public Integer getAmendmentCount() {
        return amendmentCount;
    }

    public void setAmendmentCount(Integer amendmentCount) {
        this.amendmentCount = amendmentCount;
    }

    public Date getLatestAmendmentDate() {
        return latestAmendmentDate;
    }

    public void setLatestAmendmentDate(Date latestAmendmentDate) {
        this.latestAmendmentDate = latestAmendmentDate;
    }

    public boolean isPreWcf() {
        return preWcf;
    }

    public void setPreWcf(boolean preWcf) {
        this.preWcf = preWcf;
    }

    public boolean isTransferIncompleteTasks() {
        return transferIncompleteTasks;
    }

    public void setTransferIncompleteTasks(boolean transferIncompleteTasks) {
        this.transferIncompleteTasks = transferIncompleteTasks;
    }

    public Integer getUserSupplierId() {
        return userSupplierId;
    }

    public void setUserSupplierId(Integer userSupplierId) {
        this.userSupplierId = userSupplierId;
    }

    public Boolean getUseCartridgeSmtKit() {
        return useCartridgeSmtKit;
    }

    public void setUseCartridgeSmtKit(Boolean useCartridgeSmtKit) {
        this.useCartridgeSmtKit = useCartridgeSmtKit;
    }

    public Boolean getUseCartridgeDeliveryFirst() {
        return useCartridgeDeliveryFirst;
    }

    public void setUseCartridgeDeliveryFirst(Boolean useCartridgeDeliveryFirst) {
        this.useCartridgeDeliveryFirst = useCartridgeDeliveryFirst;
    }

    public String getUploadContractFileName() {
        return uploadContractFileName;
    }

    public void setUploadContractFileName(String uploadContractFileName) {
        this.uploadContractFileName = uploadContractFileName;
    }

    public List<MaintenanceVisitTypeLabourTime> getMaintenanceVisitTypeLabourTimeList() {
        return maintenanceVisitTypeLabourTimeList;
    }

    public QuotationAdvisoryContractParameter getQuotationAdvisoryContractParameter() {
        return quotationAdvisoryContractParameter;
    }

    public void setQuotationAdvisoryContractParameter(QuotationAdvisoryContractParameter quotationAdvisoryContractParameter) {
        this.quotationAdvisoryContractParameter = quotationAdvisoryContractParameter;
    }

    /**
     * The hash depends on the id alone, so it changes once an unsaved quotation is given an id. A
     * quotation put into a hash set or map before that point is not found afterwards. With a null
     * id the result is 13 * 8 + 0 = 104.
     */
    @Override
    public int hashCode() {
        int prime = 13;
        int result = 8;
        result = prime * result
                + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // Quotation, even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Quotation other = (Quotation) obj;
        // Equality is by id alone. Two distinct quotations that both still have a null id compare
        // equal, so list operations such as remove or contains treat them as the same object.
        // Field values and child lists play no part.
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        // Prints the stored id fields rather than the getters, so customerId, farmId and barnId
        // may read null while an attached object supplies the id. System, type, style, model, the
        // liner guide list and the labour time list are printed through their own toString. The
        // other child lists appear only in getFullDetails.
        return "Quotation{" + "id=" + id + ", transferId=" + transferId + ", quotationName=" + quotationName + ", quotationOrdnum=" + quotationOrdnum + ", customerId=" + customerId + ", farmId=" + farmId + ", barnId=" + barnId + ", system=" + system + ", type=" + type + ", style=" + style + ", model=" + model + ", quotationContractStartDate=" + quotationContractStartDate + ", quotationContractEndDate=" + quotationContractEndDate + ", quotationPlantInstallationDate=" + quotationPlantInstallationDate + ", quotationAgreedFirstServiceDate=" + quotationAgreedFirstServiceDate + ", quotationLaborSum=" + quotationLaborSum + ", quotationPartDiscount=" + quotationPartDiscount + ", quotationConsumableDiscount=" + quotationConsumableDiscount + ", quotationLaborDiscount=" + quotationLaborDiscount + ", quotationBillingFrequency=" + quotationBillingFrequency + ", quotationPaymentTerm=" + quotationPaymentTerm + ", quotationContractSigned=" + quotationContractSigned + ", quotationContractSignDate=" + quotationContractSignDate + ", quotationActive=" + quotationActive + ", quotationLastKnownServiceDate=" + quotationLastKnownServiceDate + ", additionalLaborFee=" + additionalLaborFee + ", showPartDiscount=" + showPartDiscount + ", showConsumableDiscount=" + showConsumableDiscount + ", showLaborDiscount=" + showLaborDiscount + ", partDealerFlag=" + partDealerFlag + ", laborDealerFlag=" + laborDealerFlag + ", consumableDealerFlag=" + consumableDealerFlag + ", useBraladorTermsOfService=" + useBraladorTermsOfService + ", serialNumber=" + serialNumber + ", updated=" + updated + ", updatedBy=" + updatedBy + ", created=" + created + ", createdBy=" + createdBy + ", modificationNum=" + modificationNum + ", laborType=" + laborType + ", firstDeliveryDate=" + firstDeliveryDate + ", downtimeFromDate=" + downtimeFromDate + ", downtimeToDate=" + downtimeToDate + ", downtimeMaintenanceDate=" + downtimeMaintenanceDate + ", downtimeConsumableDeliveryDate=" + downtimeConsumableDeliveryDate + ", interestApplicationFrequency=" + interestApplicationFrequency + ", quotationSystemGroupId=" + quotationSystemGroupId + ", installationType=" + installationType + ", quotationLaborMileage=" + quotationLaborMileage + ", quotationLaborTravelCost=" + quotationLaborTravelCost + ", quotationLaborTravelDistance=" + quotationLaborTravelDistance + ", supportContractTypeId=" + supportContractTypeId + ", yearlySupportFee=" + yearlySupportFee + ", quotationLinerGuideDataList=" + quotationLinerGuideDataList + ", contractSapId=" + contractSapId + ", wbsElement=" + wbsElement + ", sapIntegrated=" + sapIntegrated + ", orderCombination=" + orderCombination + ", quotationBulkOrder=" + quotationBulkOrder + ", quotationCompleteDelivery=" + quotationCompleteDelivery + ", originalContractQuotationId=" + originalContractQuotationId + ", renewalContractQuotationId=" + renewalContractQuotationId + ", runningHours=" + runningHours + ", systemReferenceNumber=" + systemReferenceNumber + ", amendmentCount=" + amendmentCount + ", latestAmendmentDate=" + latestAmendmentDate + ", preWcf=" + preWcf + ", transferIncompleteTasks=" + transferIncompleteTasks + ", userSupplierId=" + userSupplierId + ", maintenanceVisitTypeLabourTimeList=" + maintenanceVisitTypeLabourTimeList + ", quotationAdvisoryContractParameter=" + quotationAdvisoryContractParameter + ", uploadContractFileName=" + uploadContractFileName + ", useCartridgeSmtKit=" + useCartridgeSmtKit + ", useCartridgeDeliveryFirst=" + useCartridgeDeliveryFirst + '}';
    }
}
