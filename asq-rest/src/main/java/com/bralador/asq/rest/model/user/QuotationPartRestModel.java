/*
 * Holds the keys, requested service settings, discount price and audit fields of one quotation
 * part as a serializable bean; Lombok generates all accessors, both constructors and toString.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code use only id, so entries sharing an id match despite other differences,
 * and two null ids match too.
 */
@ToString
@EqualsAndHashCode(of = "id")
	@NoArgsConstructor
@AllArgsConstructor
public class QuotationPartRestModel implements Serializable {

	private static final long serialVersionUID = 7138614922996907562L;

	@Getter
	@Setter
	protected Integer id;

	@Getter
	@Setter
	protected Integer quotationId;

	@Getter
	@Setter
	protected Integer partId;

	@Getter
	@Setter
	protected Integer subsystemId;

	@Getter
	@Setter
	protected Integer groupId;

	@Getter
	@Setter
	protected Integer componentId;

	@Getter
	@Setter
	protected Integer serviceTaskId;

	@Getter
	@Setter
	protected Integer frequencyUnitId;

	@Getter
	@Setter
	protected Integer requestedServiceInterval;

	@Getter
	@Setter
	protected BigDecimal discountPrice;

	/**
	 * Unlike the Integer fields, primitive ones like this stay 0 or false when unset, never null.
	 */
	@Getter
	@Setter
	protected int assetOrdnum;

	@Getter
	@Setter
	protected String requestedFixedSchedule;

	@Getter
	@Setter
	protected boolean requestedOneTime;

	@Getter
	@Setter
	protected int requestedMaxInterval;

	@Getter
	@Setter
	protected boolean requestedOptional;

	@Getter
	@Setter
	protected Date created;

	@Getter
	@Setter
	protected Integer createdBy;

	@Getter
	@Setter
	protected Date updated;

	@Getter
	@Setter
	protected Integer updatedBy;

	@Getter
	@Setter
	protected int version;

}
