/*
 * Holds one quotation asset record as a plain serializable bean. Lombok generates the accessors,
 * both constructors, toString, and equals and hashCode from id alone. The class enforces no rules
 * among its values.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality looks only at id. Two instances that both have a null id compare equal. Changing id
 * after an instance is stored in a hash set changes its hash code.
 */
@ToString
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
@AllArgsConstructor
public class QuotationAssetRestModel implements Serializable {

    // Changing this value stops previously serialized instances from deserializing.
    private static final long serialVersionUID = -7532525593941074132L;

    // ---- Keys ----
    @Getter @Setter protected Integer id;
    @Getter @Setter protected Integer quotationId;
    @Getter @Setter protected Integer groupId;
    @Getter @Setter protected Integer subsystemId;
    @Getter @Setter protected Integer componentId;
    @Getter @Setter protected Integer consumableId;
    @Getter @Setter protected Integer consumableTypeId;
    @Getter @Setter protected Integer measurementUnitId;

    // ---- Core fields ----
    @Getter @Setter protected int assetOrdnum;
    @Getter @Setter protected int assetType;
    @Getter @Setter protected LocalDate assetInstallationDate;
    @Getter @Setter protected BigDecimal assetQuantity;
    @Getter @Setter protected BigDecimal assetSupplementaryQuantity;
    @Getter @Setter protected BigDecimal assetConsumableQuantity;
    @Getter @Setter protected int assetCompatibleFlag;
    @Getter @Setter protected Integer assetEntityId;
    @Getter @Setter protected int assetRequestIntervalFlag;
    @Getter @Setter protected int assetExchangeInterval;
    // Lombok drops the is prefix for boolean fields, so the accessors are isAdditional() and
    // setAdditional().
    @Getter @Setter protected boolean isAdditional;
    @Getter @Setter protected Integer requestedMilkingsNumber;
    @Getter @Setter protected LocalDate firstDeliveryDate;
    @Getter @Setter protected int cleaningIntervalChoice;
    @Getter @Setter protected Integer cleaningInterval;
    @Getter @Setter protected BigDecimal cleaningVolume;
    @Getter @Setter protected BigDecimal disinfectionVolume;

    @Getter @Setter protected String componentName;
    @Getter @Setter protected BigDecimal consumptionMultiplier;
    @Getter @Setter protected boolean dynamicallyAdded;
    @Getter @Setter protected Integer usageStartMonth;
    @Getter @Setter protected Integer usageEndMonth;
    @Getter @Setter protected boolean firstYearOnly;
    @Getter @Setter protected Integer usesPerTowel;
    @Getter @Setter protected int requestedMaxInterval;

    @Getter @Setter protected int parentAssetOrdnum;

    // ---- Audit ----
    @Getter @Setter protected Date created;
    @Getter @Setter protected Integer createdBy;
    @Getter @Setter protected Date updated;
    @Getter @Setter protected Integer updatedBy;
    @Getter @Setter protected int version;
}
