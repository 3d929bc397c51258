/*
 * Carries a snapshot group's notes and its part, consumable and digital-services sums as a
 * Lombok-generated serializable bean with id-only equality.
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
public class SnapshotGroupRestModel implements Serializable {

	private static final long serialVersionUID = 5890321735122710601L;

	protected Integer id;
    
    protected Integer snapshotId;

    protected Integer groupId;
    
    protected String groupNotes;
    
    // The BigDecimal sums stay null until set, and BigDecimal.equals also compares scale, so 1.0
    // and 1.00 differ unless compareTo is used.
    protected BigDecimal partSum;
    
    protected BigDecimal consumableSum;
    
    protected BigDecimal digitalServicesSum;
    
    protected boolean forceRequestedInterval;
	
}
