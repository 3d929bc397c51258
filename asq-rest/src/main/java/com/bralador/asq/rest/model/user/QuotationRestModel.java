/*
 * Serializable data holder for one quotation passed through the REST layer. It carries identifiers
 * of related records, calendar dates, monetary amounts, flags and lists of child models, and has
 * no behaviour of its own. Lombok generates the accessors, constructors, toString and an id-based
 * equality, so the field list is the whole contract.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * toString prints every field, including each child list. Equality and hashCode use only id, so
 * two instances with null ids compare equal. Changing id on an instance held in a hash-based
 * collection makes it unreachable there. The all-args constructor takes parameters in field
 * declaration order, so reordering or inserting fields changes its signature for every caller.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@AllArgsConstructor
public class QuotationRestModel implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while fields change; a new value makes
     * earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 5855822864333075333L;

    /**
     * The only field that equals and hashCode compare.
     */
    protected Integer id;
    protected Integer customerId;
    protected Integer farmId;
    protected Integer barnId;
    protected Integer quotationSystemGroupId;
    protected Integer originalContractQuotationId;
    protected Integer renewalContractQuotationId;
    /**
     * Primitive fields such as this one default to 0 or false and cannot be null. Wrapper-typed
     * fields can be null, so absent and zero stay distinct only for those.
     */
    protected int quotationOrdnum;
    protected String quotationName;
    protected Integer quotationSystemId;
    protected Integer quotationStyleId;
    protected Integer quotationTypeId;
    protected Integer quotationModelId;
    protected LocalDate quotationStartDate;
    protected LocalDate quotationEndDate;
    protected LocalDate quotationPlantInstallationDate;
    protected LocalDate quotationAgreedFirstServiceDate;
    protected String quotationNotes;
    protected String personalNotes;
    protected BigDecimal quotationLaborSum;
    protected BigDecimal quotationLaborDiscount;
    protected BigDecimal quotationPartDiscount;
    protected BigDecimal quotationConsumableDiscount;
    protected Integer quotationBillingFrequency;
    protected Integer quotationPaymentTerm;
    protected boolean quotationContractSigned;
    protected LocalDate quotationContractSignedDate;
    protected LocalDate quotationLastKnownServiceDate;
    protected BigDecimal quotationYieldPerCow;
    protected BigDecimal additionalLaborFee;
    protected boolean showPartDiscount;
    protected boolean showConsumableDiscount;
    protected boolean showLaborDiscount;
    protected boolean useBraladorTermsOfService;
    /**
     * Stored as given; nothing here recomputes it from the labour sum, discounts or child lists.
     */
    protected BigDecimal quotationTotalSum;
    protected int laborType;
    protected LocalDate firstDeliveryDate;
    protected LocalDate downtimeFromDate;
    protected LocalDate downtimeToDate;
    protected LocalDate downtimeMaintenanceDate;
    protected LocalDate downtimeConsumableDeliveryDate;
    protected Integer interestApplicationFrequency;
    protected Integer installationType;
    protected BigDecimal quotationLaborMileage;
    protected BigDecimal quotationLaborTravelCost;
    protected BigDecimal quotationLaborTravelDistance;
    protected Integer supportContractTypeId;
    protected BigDecimal yearlySupportFee;
    protected boolean partDealerFlag;
    protected boolean consumableDealerFlag;
    protected boolean laborDealerFlag;
    protected String contractSapid;
    protected String wbsElement;
    protected String sapQuotationResponseCode;
    protected String sapQuotationResponseMessage;
    protected Integer quotationBulkOrder;
    protected Integer quotationCompleteDelivery;
    protected boolean quotationOrderCombination;
    protected boolean quotationSapIntegrated;
    protected Integer runningHours;
    protected String systemReferenceNumber;
    protected LocalDate latestAmendmentDate;
    protected Integer amendmentCount;
    protected boolean preWcf;
    protected boolean transferIncompleteTasks;
    protected Integer userSupplierId;
    protected String uploadContractFileName;
    /**
     * These two flags are Boolean rather than boolean, so unlike the other flags they can be null
     * as well as true or false.
     */
    protected Boolean useCartridgeSmtKit;
    protected Boolean useCartridgeDeliveryFirst;
    protected boolean active;
    /**
     * created and updated are java.util.Date, which is an instant in time, while the other dates
     * are LocalDate, a calendar day with no time or zone.
     */
    protected Date created;
    protected Integer createdBy;
    protected Date updated;
    protected Integer updatedBy;
    protected int version;
    protected String createdByName;
    protected String updatedByName;
    protected Integer transferId;
    /**
     * Held independently of quotationSystemGroupId; no code here keeps the nested object and that
     * id consistent.
     */
    protected QuotationSystemGroupRestModel quotationSystemGroup;
    /**
     * Each list starts empty, so a no-args instance never has null collections. Setters and the
     * all-args constructor assign the reference directly, so passing null leaves a null list.
     */
    protected List<QuotationAdditionalArticleRestModel> additionalArticles = new ArrayList<>();
    protected List<QuotationAdvisoryContractParameterRestModel> advisoryContractParameters = new ArrayList<>();
    protected List<QuotationAnimalTypeRestModel> animalTypes = new ArrayList<>();
    protected List<QuotationArgumentRestModel> arguments = new ArrayList<>();
    protected List<QuotationAssetRestModel> assets = new ArrayList<>();
    protected List<QuotationAssetVmsInstanceRestModel> assetVmsInstances = new ArrayList<>();
    protected List<QuotationDetergentRestModel> detergents = new ArrayList<>();
    protected List<QuotationDiscountInterestRestModel> discountInterests = new ArrayList<>();
    protected List<QuotationDosageRestModel> dosages = new ArrayList<>();
    protected List<QuotationGroupRestModel> groups = new ArrayList<>();
    protected List<QuotationLinerGuideDataRestModel> linerGuideData = new ArrayList<>();
    protected List<QuotationLinerGuideHerdStdevRestModel> linerGuideHerdStdevs = new ArrayList<>();
    protected List<QuotationMaintenanceVisitRestModel> maintenanceVisits = new ArrayList<>();
    protected List<QuotationMaintenanceVisitTypeLabourTimeRestModel> maintenanceVisitTypeLabourTimes = new ArrayList<>();
    protected List<QuotationPartRestModel> parts = new ArrayList<>();
    protected List<QuotationSfcRestModel> sfcs = new ArrayList<>();
    protected List<QuotationVmsInstanceRestModel> vmsInstances = new ArrayList<>();
    protected List<SnapshotRestModel> snapshots = new ArrayList<>();
    /**
     * Lists can be replaced wholesale by their setters, so callers holding a reference from a
     * getter may see it detached after a set.
     */
    protected List<QuotationDeliveryDataRestModel> deliveryData = new ArrayList<>();
}
