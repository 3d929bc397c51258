/*
 * Holds the keys, requested interval settings and audit fields of one quotation sfc entry as a
 * serializable bean whose accessors, constructors and toString come from Lombok.
 */
package com.bralador.asq.rest.model.user;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-arguments constructor takes values in field declaration order, so reordering fields
 * changes its signature.
 */
@ToString
@EqualsAndHashCode(of = "id")
	@NoArgsConstructor
@AllArgsConstructor
public class QuotationSfcRestModel implements Serializable {

	private static final long serialVersionUID = 2575550905956524515L;

	@Getter
	@Setter
	protected Integer id;

	@Getter
	@Setter
	protected Integer quotationId;

	@Getter
	@Setter
	protected Integer sfcId;

	@Getter
	@Setter
	protected Integer groupId;

	@Getter
	@Setter
	protected Integer frequencyUnitId;

	@Getter
	@Setter
	protected Integer requestedServiceInterval;

	/**
	 * Primitive fields here default to 0 or false, not null.
	 */
	@Getter
	@Setter
	protected int assetOrdnum;

	@Getter
	@Setter
	protected boolean requestedOneTime;

	@Getter
	@Setter
	protected int requestedMaxInterval;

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
