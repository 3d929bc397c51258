/*
 * Carries a quotation's dosage values as a serializable bean. Lombok generates the accessors, both
 * constructors, toString, and equals/hashCode based on id alone.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Quotation dosage.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(of = {"id"})
public class QuotationDosageRestModel implements Serializable {

    private static final long serialVersionUID = -8423545956265287334L;

    // This is the sole equality field, so two instances that both lack an id compare equal and
    // share a hash code.
    protected Integer id;

    protected Integer quotationId;

    protected Integer subsystemId;

    // This is a primitive, so it reads 0 rather than null when unset, unlike the Integer
    // dosageDayNumber.
    protected int assetOrdnum;

    protected int dosageCleaningNumber;

    protected Integer dosageDayNumber;

    protected BigDecimal dosageAlkaline;
    
    protected BigDecimal dosageAcid;
    
    protected BigDecimal dosageSanitizer;

    // Like the other checked flags, this defaults to false in a no-args instance.
    protected boolean dosageAlkalineChecked;
    
    protected boolean dosageAcidChecked;
    
    protected boolean dosageSanitizerChecked;

    protected BigDecimal dosageSecondAlkaline;
    
    protected boolean dosageSecondAlkalineChecked;

    protected Date created;

    protected Integer createdBy;

    protected Date updated;

    protected Integer updatedBy;

    protected int version;

}
