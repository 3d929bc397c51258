/*
 * Snapshot holds a flat record of a quotation's contract, pricing, discount, date and option
 * settings, and can be filled from two sources: a Quotation, through the constructor, or a
 * SnapshotRestModel, through init. Both paths assign the fields one by one, and some names differ
 * between the sources and this class. Lombok supplies most accessors, while the contract start and
 * end date accessors are written by hand and route values through TemporalUtils.safeCopyOfDate.
 * Equality and hashing depend only on the id inherited from SyncEntity, so a snapshot's identity
 * is whatever id it currently carries.
 */
package com.bralador.asq.database.entities.snapshot;

import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.rest.model.user.SnapshotRestModel;
import com.bralador.asq.utils.NumericUtils;
import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates a getter and setter for every field but skips any method already declared, so
 * the hand-written contract date accessors below take the place of the generated ones. Primitive
 * boolean fields get isX getters, while the boxed Boolean fields near the end get getX getters.
 */
@Setter
@Getter
public class Snapshot extends SyncEntity implements Serializable {

    /**
     * With a fixed serialVersionUID, Java serialization does not derive one from the class shape,
     * so adding a field does not by itself make earlier serialized snapshots unreadable.
     */
    private static final long serialVersionUID = 2624620995448767170L;

    /**
     * Only init sets transferId; the Quotation constructor never touches it, and it stays null on
     * that path.
     */
    private Long transferId;
    private Long quotationId;
    private String name;
    private Long systemId;
    private Long styleId;
    private Long typeId;
    private Long modelId;
    private Date contractStartDate;
    private Date contractEndDate;
    private Date plantInstallationDate;
    private Date agreedFirstServiceDate;
    private Date lastKnownServiceDate;
    /**
     * These zero defaults survive only with the no-arg constructor before init runs; both filling
     * paths overwrite them with whatever value the source returns.
     */
    private BigDecimal laborSum = BigDecimal.ZERO;
    private BigDecimal partDiscount = BigDecimal.ZERO;
    private BigDecimal consumableDiscount = BigDecimal.ZERO;
    private BigDecimal laborDiscount = BigDecimal.ZERO;
    private Integer billingFrequency;
    private Integer paymentTerm;
    /**
     * Primitive flags start as false and cannot express an unset state, unlike the two Boolean
     * fields at the end of the list.
     */
    private boolean contractSigned;
    private Date contractSignDate;
    private BigDecimal yieldPerCow;
    private BigDecimal additionalLaborFee = BigDecimal.ZERO;
    private boolean showPartDiscount;
    private boolean showConsumableDiscount;
    private boolean showLaborDiscount;
    private Integer installationType;
    private BigDecimal quotationTotalSum = BigDecimal.ZERO;
    private Integer laborType;
    private Date firstDeliveryDate;
    private Date downtimeFromDate;
    private Date downtimeToDate;
    private Date downtimeMaintenanceDate;
    private Date downtimeConsumableDeliveryDate;
    private Integer interestApplicationFrequency;
    private BigDecimal laborMileage = BigDecimal.ZERO;
    private BigDecimal laborTravelCost = BigDecimal.ZERO;
    private BigDecimal laborTravelDistance = BigDecimal.ZERO;
    private Long supportContractTypeId;
    private BigDecimal yearlySupportFee = BigDecimal.ZERO;
    private boolean partDealerFlag;
    private boolean consumableDealerFlag;
    private boolean laborDealerFlag;
    private Integer completeDelivery;
    private Integer runningHours;
    private Integer amendmentCount;
    private Date latestAmendmentDate;
    private boolean preWcf;
    private boolean transferIncompleteTasks;
    private Integer userSupplierId;
    /**
     * These two fields are boxed, so they can hold null as well as true or false; a caller that
     * unboxes them must handle null first.
     */
    private Boolean useCartridgeSmtKit;
    private Boolean useCartridgeDeliveryFirst;

    /**
     * Leaves every field at its declared default, with the BigDecimal amounts at zero and the rest
     * null or false, ready for init or the setters.
     */
    public Snapshot() {
        super();
    }

    /**
     * A null quotation throws NullPointerException at the first getter call, because there is no
     * null check. The id is not assigned here, so a snapshot built this way hashes and compares by
     * a null id until one is set. Fields are assigned directly rather than through the setters.
     * The contract start and end dates and downtimeToDate are stored as returned, while the other
     * date fields pass through TemporalUtils.safeCopyOfDate.
     */
    public Snapshot(final Quotation quotation) {
        this.quotationId = quotation.getId();
        this.name = quotation.getQuotationName();
        this.systemId = quotation.getQuotationSystemId();
        this.styleId = quotation.getQuotationStyleId();
        this.typeId = quotation.getQuotationTypeId();
        this.modelId = quotation.getQuotationModelId();
        this.contractStartDate = quotation.getQuotationContractStartDate();
        this.contractEndDate = quotation.getQuotationContractEndDate();
        this.plantInstallationDate = TemporalUtils.safeCopyOfDate(quotation.getQuotationPlantInstallationDate());
        this.agreedFirstServiceDate = TemporalUtils.safeCopyOfDate(quotation.getQuotationAgreedFirstServiceDate());
        this.lastKnownServiceDate = TemporalUtils.safeCopyOfDate(quotation.getQuotationLastKnownServiceDate());
        this.laborSum = quotation.getQuotationLaborSum();
        this.partDiscount = quotation.getQuotationPartDiscount();
        this.consumableDiscount = quotation.getQuotationConsumableDiscount();
        this.laborDiscount = quotation.getQuotationLaborDiscount();
        this.billingFrequency = quotation.getQuotationBillingFrequency();
        this.paymentTerm = quotation.getQuotationPaymentTerm();
        this.contractSigned = quotation.isQuotationContractSigned();
        this.contractSignDate = TemporalUtils.safeCopyOfDate(quotation.getQuotationContractSignDate());
        this.yieldPerCow = quotation.getQuotationYieldPerCow();
        this.additionalLaborFee = quotation.getAdditionalLaborFee();
        this.showPartDiscount = quotation.isShowPartDiscount();
        this.showConsumableDiscount = quotation.isShowConsumableDiscount();
        this.showLaborDiscount = quotation.isShowLaborDiscount();
        this.installationType = quotation.getInstallationType();
        this.quotationTotalSum = quotation.getQuotationTotalSum();
        this.laborType = quotation.getLaborType();
        this.firstDeliveryDate = TemporalUtils.safeCopyOfDate(quotation.getFirstDeliveryDate());
        this.downtimeFromDate = TemporalUtils.safeCopyOfDate(quotation.getDowntimeFromDate());
        this.downtimeToDate = quotation.getDowntimeToDate();
        this.downtimeMaintenanceDate = TemporalUtils.safeCopyOfDate(quotation.getDowntimeMaintenanceDate());
        this.downtimeConsumableDeliveryDate = TemporalUtils.safeCopyOfDate(quotation.getDowntimeConsumableDeliveryDate());
        this.interestApplicationFrequency = quotation.getInterestApplicationFrequency();
        this.laborMileage = quotation.getQuotationLaborMileage();
        this.laborTravelCost = quotation.getQuotationLaborTravelCost();
        this.laborTravelDistance = quotation.getQuotationLaborTravelDistance();
        this.supportContractTypeId = quotation.getSupportContractTypeId();
        this.yearlySupportFee = quotation.getYearlySupportFee();
        this.partDealerFlag = quotation.isPartDealerFlag();
        this.consumableDealerFlag = quotation.isConsumableDealerFlag();
        this.laborDealerFlag = quotation.isLaborDealerFlag();
        this.completeDelivery = quotation.getQuotationCompleteDelivery();
        this.runningHours = quotation.getRunningHours();
        this.amendmentCount = quotation.getAmendmentCount();
        this.latestAmendmentDate = TemporalUtils.safeCopyOfDate(quotation.getLatestAmendmentDate());
        this.preWcf = quotation.isPreWcf();
        this.transferIncompleteTasks = quotation.isTransferIncompleteTasks();
        this.userSupplierId = quotation.getUserSupplierId();
        this.useCartridgeSmtKit = quotation.getUseCartridgeSmtKit();
        this.useCartridgeDeliveryFirst = quotation.getUseCartridgeDeliveryFirst();
    }

    /**
     * A null model leaves the object unchanged. Otherwise every mapped field is overwritten,
     * including values an earlier constructor call stored, so calling init after the Quotation
     * constructor replaces the quotation's data with the model's data.
     */
    public void init(final SnapshotRestModel model) {
        if (model != null) {
            // The inherited id is written directly here. Because equals and hashCode use only id,
            // calling init on a snapshot already held in a HashSet or used as a HashMap key can
            // strand it under its old hash.
            this.id = NumericUtils.getLong(model.getId());
            this.transferId = NumericUtils.getLong(model.getTransferId());
            this.quotationId = NumericUtils.getLong(model.getQuotationId());
            this.name = model.getName();
            this.systemId = NumericUtils.getLong(model.getSystemId());
            // The model's system style, type and model getters feed styleId, typeId and modelId,
            // so a rename on either side must keep this mapping in step.
            this.styleId = NumericUtils.getLong(model.getSystemStyleId());
            this.typeId = NumericUtils.getLong(model.getSystemTypeId());
            this.modelId = NumericUtils.getLong(model.getSystemModelId());
            // Every date from the model is converted with TemporalUtils.asDate; unlike the
            // constructor path, no date here goes through safeCopyOfDate.
            this.contractStartDate = TemporalUtils.asDate(model.getContractStartDate());
            this.contractEndDate = TemporalUtils.asDate(model.getContractEndDate());
            this.plantInstallationDate = TemporalUtils.asDate(model.getPlantInstallationDate());
            this.agreedFirstServiceDate = TemporalUtils.asDate(model.getAgreedFirstServiceDate());
            this.lastKnownServiceDate = TemporalUtils.asDate(model.getLastKnownServiceDate());
            this.laborSum = model.getLaborSum();
            this.partDiscount = model.getPartDiscount();
            this.consumableDiscount = model.getConsumableDiscount();
            this.laborDiscount = model.getLaborDiscount();
            this.billingFrequency = model.getBillingFrequency();
            this.paymentTerm = model.getPaymentTerm();
            this.contractSigned = model.isContractSigned();
            // The model exposes this value as contract signed date, and it lands in
            // contractSignDate.
            this.contractSignDate = TemporalUtils.asDate(model.getContractSignedDate());
            this.yieldPerCow = model.getYieldPerCow();
            this.additionalLaborFee = model.getAdditionalLaborFee();
            this.showPartDiscount = model.isShowPartDiscount();
            this.showConsumableDiscount = model.isShowConsumableDiscount();
            this.showLaborDiscount = model.isShowLaborDiscount();
            this.installationType = model.getInstallationType();
            this.quotationTotalSum = model.getQuotationTotalSum();
            this.laborType = model.getLaborType();
            this.firstDeliveryDate = TemporalUtils.asDate(model.getFirstDeliveryDate());
            this.downtimeFromDate = TemporalUtils.asDate(model.getDowntimeFromDate());
            this.downtimeToDate = TemporalUtils.asDate(model.getDowntimeToDate());
            this.downtimeMaintenanceDate = TemporalUtils.asDate(model.getDowntimeMaintenanceDate());
            this.downtimeConsumableDeliveryDate = TemporalUtils.asDate(model.getDowntimeConsumableDeliveryDate());
            this.interestApplicationFrequency = model.getInterestApplicationFrequency();
            this.laborMileage = model.getLaborMileage();
            this.laborTravelCost = model.getLaborTravelCost();
            this.laborTravelDistance = model.getLaborTravelDistance();
            // supportContractTypeId is the only identifier in the later block that goes through
            // NumericUtils.getLong; userSupplierId is taken as the Integer the model returns.
            this.supportContractTypeId = NumericUtils.getLong(model.getSupportContractTypeId());
            this.yearlySupportFee = model.getYearlySupportFee();
            this.partDealerFlag = model.isPartDealerFlag();
            this.consumableDealerFlag = model.isConsumableDealerFlag();
            this.laborDealerFlag = model.isLaborDealerFlag();
            // The model's quotation complete delivery value maps to completeDelivery, matching the
            // Quotation getter used by the constructor.
            this.completeDelivery = model.getQuotationCompleteDelivery();
            this.runningHours = model.getRunningHours();
            this.amendmentCount = model.getAmendmentCount();
            this.latestAmendmentDate = TemporalUtils.asDate(model.getLatestAmendmentDate());
            this.preWcf = model.isPreWcf();
            this.transferIncompleteTasks = model.isTransferIncompleteTasks();
            this.userSupplierId = model.getUserSupplierId();
            this.useCartridgeSmtKit = model.getUseCartridgeSmtKit();
            this.useCartridgeDeliveryFirst = model.getUseCartridgeDeliveryFirst();
        }
    }

    /**
     * Returns whatever safeCopyOfDate yields for the stored field. Code inside this class, such as
     * toString, reads the field directly instead.
     */
    public Date getContractStartDate() {
        return TemporalUtils.safeCopyOfDate(this.contractStartDate);
    }

    /**
     * The value is stored through safeCopyOfDate, so the constructor and init, which assign the
     * field directly, do not pass through this setter.
     */
    public void setContractStartDate(final Date contractStartDate) {
        this.contractStartDate = TemporalUtils.safeCopyOfDate(contractStartDate);
    }

    public Date getContractEndDate() {
        return TemporalUtils.safeCopyOfDate(this.contractEndDate);
    }

    public void setContractEndDate(final Date contractEndDate) {
        this.contractEndDate = TemporalUtils.safeCopyOfDate(contractEndDate);
    }

    /**
     * Only id contributes to the hash. For id 5L, Long.hashCode gives 5, so the result is 13 * 8 +
     * 5 = 109. With a null id it is 13 * 8 + 0 = 104, which keeps the method in line with equals
     * treating two null ids as equal.
     */
    @Override
    public int hashCode() {
        final int prime = 13;
        int result = 8;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain Snapshot,
        // even when both carry the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Snapshot other = (Snapshot) obj;
        // Objects.equals returns true when both ids are null, so two snapshots that have not
        // received an id compare equal no matter what their other fields hold.
        return Objects.equals(id, other.id);
    }

    @Override
    public String toString() {
        // Reads every field directly rather than through the getters, so dates print via
        // Date.toString and null values print as the text null.
        return "Snapshot{" +
                "id=" + id +
                ", transferId=" + transferId +
                ", quotationId=" + quotationId +
                ", name=" + name +
                ", systemId=" + systemId +
                ", styleId=" + styleId +
                ", typeId=" + typeId +
                ", modelId=" + modelId +
                ", contractStartDate=" + contractStartDate +
                ", contractEndDate=" + contractEndDate +
                ", plantInstallationDate=" + plantInstallationDate +
                ", agreedFirstServiceDate=" + agreedFirstServiceDate +
                ", lastKnownServiceDate=" + lastKnownServiceDate +
                ", laborSum=" + laborSum +
                ", partDiscount=" + partDiscount +
                ", consumableDiscount=" + consumableDiscount +
                ", laborDiscount=" + laborDiscount +
                ", billingFrequency=" + billingFrequency +
                ", paymentTerm=" + paymentTerm +
                ", contractSigned=" + contractSigned +
                ", contractSignDate=" + contractSignDate +
                ", yieldPerCow=" + yieldPerCow +
                ", additionalLaborFee=" + additionalLaborFee +
                ", showPartDiscount=" + showPartDiscount +
                ", showConsumableDiscount=" + showConsumableDiscount +
                ", showLaborDiscount=" + showLaborDiscount +
                ", installationType=" + installationType +
                ", quotationTotalSum=" + quotationTotalSum +
                ", laborType=" + laborType +
                ", firstDeliveryDate=" + firstDeliveryDate +
                ", downtimeFromDate=" + downtimeFromDate +
                ", downtimeToDate=" + downtimeToDate +
                ", downtimeMaintenanceDate=" + downtimeMaintenanceDate +
                ", downtimeConsumableDeliveryDate=" + downtimeConsumableDeliveryDate +
                ", interestApplicationFrequency=" + interestApplicationFrequency +
                ", laborMileage=" + laborMileage +
                ", laborTravelCost=" + laborTravelCost +
                ", laborTravelDistance=" + laborTravelDistance +
                ", supportContractTypeId=" + supportContractTypeId +
                ", yearlySupportFee=" + yearlySupportFee +
                ", partDealerFlag=" + partDealerFlag +
                ", consumableDealerFlag=" + consumableDealerFlag +
                ", laborDealerFlag=" + laborDealerFlag +
                ", completeDelivery=" + completeDelivery +
                ", runningHours=" + runningHours +
                ", amendmentCount=" + amendmentCount +
                ", latestAmendmentDate=" + latestAmendmentDate +
                ", preWcf=" + preWcf +
                ", transferIncompleteTasks=" + transferIncompleteTasks +
                ", userSupplierId=" + userSupplierId +
                ", useCartridgeSmtKit=" + useCartridgeSmtKit +
                ", useCartridgeDeliveryFirst=" + useCartridgeDeliveryFirst +
                '}';
    }

}
