/*
 * Serializable data holder for one snapshot: scalar fields, then lists of child records. Lombok
 * generates the accessors, the no-argument and all-argument constructors, and equality based on
 * the id alone. A new instance from the no-argument constructor starts with empty child lists, not
 * null.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serial;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotRestModel implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     * Serialization succeeds only if every element in the lists below is itself serializable.
     */
    @Serial
    private static final long serialVersionUID = 8046882261360553083L;

    // Equality and hash code are based on the id alone
    @EqualsAndHashCode.Include
    protected Integer id;
    protected Integer quotationId;
    protected String name;
    protected Integer systemId;
    protected Integer systemStyleId;
    protected Integer systemTypeId;
    protected Integer systemModelId;
    protected LocalDate contractStartDate;
    protected LocalDate contractEndDate;
    protected LocalDate plantInstallationDate;
    protected LocalDate agreedFirstServiceDate;
    protected BigDecimal laborSum;
    protected BigDecimal laborDiscount;
    protected BigDecimal partDiscount;
    protected BigDecimal consumableDiscount;
    protected Integer billingFrequency;
    protected Integer paymentTerm;
    /**
     * Primitive flags like this default to false and cannot be null. Lombok names their getters
     * with the is prefix, for example isContractSigned.
     */
    protected boolean contractSigned;
    protected LocalDate contractSignedDate;
    protected LocalDate lastKnownServiceDate;
    protected BigDecimal yieldPerCow;
    protected BigDecimal additionalLaborFee;
    protected boolean showPartDiscount;
    protected boolean showConsumableDiscount;
    protected boolean showLaborDiscount;
    protected Integer installationType;
    protected BigDecimal quotationTotalSum;
    /**
     * As a primitive, this defaults to 0 when it is never set.
     */
    protected int laborType;
    protected LocalDate firstDeliveryDate;
    protected LocalDate downtimeFromDate;
    protected LocalDate downtimeToDate;
    protected LocalDate downtimeMaintenanceDate;
    protected LocalDate downtimeConsumableDeliveryDate;
    protected Integer interestApplicationFrequency;
    protected BigDecimal laborMileage;
    protected BigDecimal laborTravelCost;
    protected BigDecimal laborTravelDistance;
    protected Integer supportContractTypeId;
    protected BigDecimal yearlySupportFee;
    protected boolean partDealerFlag;
    protected boolean consumableDealerFlag;
    protected boolean laborDealerFlag;
    protected Integer quotationCompleteDelivery;
    protected Integer runningHours;
    protected LocalDate latestAmendmentDate;
    protected Integer amendmentCount;
    protected boolean preWcf;
    protected boolean transferIncompleteTasks;
    /**
     * The wrapper Boolean here allows a third state, null, unlike the primitive flags above.
     * Callers must handle null before unboxing.
     */
    protected Boolean useCartridgeSmtKit;
    protected Boolean useCartridgeDeliveryFirst;
    protected Integer userSupplierId;
    /**
     * Unlike the LocalDate fields, this holds a point in time rather than a calendar date.
     */
    protected Date created;
    protected Integer createdBy;
    protected String createdByName;
    protected Integer transferId;

    /**
     * The empty initial lists hold only for the no-argument constructor. A setter or the
     * all-argument constructor replaces the list reference and can store null.
     */
    protected List<SnapshotAdditionalArticleRestModel> additionalArticles = new ArrayList<>();
    protected List<SnapshotAdvisoryContractParameterRestModel> advisoryContractParameters = new ArrayList<>();
    protected List<SnapshotAssetRestModel> assets = new ArrayList<>();
    protected List<SnapshotAssetVmsInstanceRestModel> assetVmsInstances = new ArrayList<>();
    protected List<SnapshotDetergentRestModel> detergents = new ArrayList<>();
    protected List<SnapshotDiscountInterestRestModel> discountInterests = new ArrayList<>();
    protected List<SnapshotDosageRestModel> dosages = new ArrayList<>();
    protected List<SnapshotGroupRestModel> groups = new ArrayList<>();
    protected List<SnapshotMaintenanceVisitRestModel> maintenanceVisits = new ArrayList<>();
    protected List<SnapshotPartRestModel> parts = new ArrayList<>();
    protected List<SnapshotPlantParameterRestModel> plantParameters = new ArrayList<>();
    protected List<SnapshotSfcRestModel> sfcs = new ArrayList<>();
    protected List<SnapshotVmsInstanceRestModel> vmsInstances = new ArrayList<>();
}
