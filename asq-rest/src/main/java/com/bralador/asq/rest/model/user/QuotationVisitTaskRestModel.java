/*
 * Carries one quotation visit task between the REST layer and its callers; Lombok generates the
 * getters, setters, toString and both constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Rest model of QuotationVisitTask; equality is based on the id only.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class QuotationVisitTaskRestModel implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -1871621283342707374L;

	/**
	 * Two instances whose ids are both null also compare equal, and changing the id of an instance
	 * already in a hash set or map stops it from being found.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	
	protected Integer quotationId;
	protected Integer maintenanceVisitId;
	protected Integer groupId;
	protected Integer subsystemId;
	protected Integer componentId;
	protected Integer serviceTaskId;
	protected Integer partId;
	protected Integer partCurrencyId;
	protected Integer recommendedFrequencyUnitId;
	protected Integer agreedFrequencyUnitId;
	/**
	 * Primitive fields default to 0 or false after the no-argument constructor, while the Integer
	 * fields default to null.
	 */
	protected int assetOrdnum;
	protected int groupOrdnum;
	protected int subsystemOrdnum;
	protected int partQuantity;
	protected BigDecimal partPrice;
	protected int recommendedInterval;
	protected int agreedInterval;
	protected Integer refTaskId;
	protected int taskPriority;
	protected String taskModule;
	protected String taskStatus;
	protected boolean done;
	protected String comments;
	protected boolean transferred;
	protected String transferredComments;

	protected Date created;
	protected Integer createdBy;
	protected Date updated;
	protected Integer updatedBy;
	protected int version;
}
