/*
 * Holds the alkaline, acid, sanitizer and second-alkaline dosage values of one snapshot subsystem
 * entry as a Lombok-generated serializable bean, identified for equals and hashCode by id only.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = { "id" })
@NoArgsConstructor
@AllArgsConstructor
public class SnapshotDosageRestModel implements Serializable {

	private static final long serialVersionUID = 3675173408204476172L;

	protected Integer id;
    
    protected Integer snapshotId;
    
    protected Integer subsystemId;

    protected int assetOrdnum;

    protected int cleaningNumber;

    // dayNumber is an Integer and may be null, whereas assetOrdnum and cleaningNumber are
    // primitives that default to 0.
    protected Integer dayNumber;

    protected BigDecimal alkaline;
    
    protected BigDecimal acid;
    
    protected BigDecimal sanitizer;

    protected boolean alkalineChecked;
    
    protected boolean acidChecked;
    
    protected boolean sanitizerChecked;
    
    protected BigDecimal secondAlkaline;
    
    protected boolean secondAlkalineChecked;
	
}
