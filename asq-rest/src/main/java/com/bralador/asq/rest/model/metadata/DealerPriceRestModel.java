/*
 * Serializable price record for an entity instance, exchanged as JSON, with Lombok-generated
 * accessors and equality based only on id.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class DealerPriceRestModel implements Serializable {

	private static final long serialVersionUID = 2702407575107547987L;

	@EqualsAndHashCode.Include
	protected Integer id;

	protected Integer entityTypeId;

	protected Integer entityInstanceId;

	protected Integer statusId;

	protected BigDecimal priceValue;

	/**
	 * The linked entity type and activity status are left out of JSON and toString, so only
	 * entityTypeId and statusId are serialized, and toString does not descend into related
	 * objects.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected EntityTypeRestModel entityType;

	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;

	protected boolean hidden;

	protected Integer version;

	protected Date published;
}
