/*
 * Carries one detergent entry of a snapshot as a plain serializable bean whose accessors,
 * toString, equals/hashCode and constructors Lombok generates from the fields below. The all-args
 * constructor takes the fields in declaration order, so reordering or inserting a field changes
 * its signature for every caller.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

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
public class SnapshotDetergentRestModel implements Serializable {

	private static final long serialVersionUID = -731286827471073257L;

	protected Integer id;
    
    protected Integer snapshotId;
    
    protected Integer detergentId;
    
    protected Integer appmethodId;
    
    protected Integer userMeasurementUnitId;
    
    protected Integer dilutionRateId;
    
    protected BigDecimal consumptionPerCow;
    
    protected BigDecimal consumableQuantity;
    
    protected Integer exchangeInterval;
    
    // Primitive fields such as ordnum default to 0 or false and cannot carry null, unlike the
    // Integer references.
    protected int ordnum;
    
    protected LocalDate firstDeliveryDate;
    
    protected Integer usageStartMonth;
    
    protected Integer usageEndMonth;
    
    protected int usageTypeCode;
    
    protected BigDecimal cleaningVolume;
    
    protected boolean firstYearOnly;
    
    protected LocalDate useUntilDate;
    
    protected boolean overrideSchedule;
    
    protected int drumsDeliveredPerYear;
	
}
