/*
 * Holds a snapshot's discount and interest settings as a Lombok-generated serializable bean,
 * compared and hashed by id alone.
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
public class SnapshotDiscountInterestRestModel implements Serializable {

	// Changing this value makes previously serialized instances fail to deserialize with
	// InvalidClassException.
	private static final long serialVersionUID = 3713141585514153749L;

	protected Integer id;
    
    protected Integer snapshotId;
    
    // Primitive, so an unset type reads as 0 rather than null.
    protected int discountInterestType;
    
    protected boolean showDiscount;
    
    protected BigDecimal discount;
    
    protected BigDecimal interest;
    
    protected boolean dealerFlag;
    
    protected BigDecimal fixedDiscount;
	
}
