/*
 * Holds one part entry of a snapshot and its requested service terms as a serializable data
 * object, with Lombok-generated accessors and constructors.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SnapshotPartRestModel implements Serializable {

	private static final long serialVersionUID = -6096285638605582273L;
	
	/**
	 * Only id takes part in equals and hashCode, so parts with equal ids match even if every other
	 * field differs.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;
	protected Integer snapshotId;
	protected Integer partId;
	protected Integer subsystemId;
	protected Integer groupId;
	protected Integer componentId;
	protected Integer serviceTaskId;
	protected Integer frequencyUnitId;
	protected Integer requestedServiceInterval;
	protected BigDecimal discountPrice;
	protected int assetOrdnum;
	protected String requestedFixedSchedule;
	protected boolean requestedOneTime;
	/**
	 * Primitive, so an unset value reads as 0 rather than null, unlike the Integer fields.
	 */
	protected int requestedMaxInterval;
	protected boolean requestedOptional;
}
