/*
 * Serializable country-specific price for an entity, exchanged as JSON. Lombok generates the
 * accessors, toString, an all-arguments constructor taking fields in declaration order, and
 * equality based only on id.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.ActivityStatusRestModel;
import com.bralador.asq.rest.model.CountryRestModel;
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
public class CountryPriceRestModel implements Serializable {

	private static final long serialVersionUID = 6981554891522262604L;

	/**
	 * Only id enters equals and hashCode, so two instances with the same id match even if their
	 * prices differ; two instances with null ids also match.
	 */
	@EqualsAndHashCode.Include
	protected Integer id;

	protected Integer countryId;

	protected Integer entityTypeId;

	protected Integer entityInstanceId;

	protected BigDecimal priceValue;

	protected Integer statusId;

	protected boolean hidden;

	protected Date startDate;

	protected Date endDate;

	protected Integer version;

	protected Date published;

	/**
	 * Jackson and toString skip these linked objects, so JSON carries only their ids.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected CountryRestModel country;

	@JsonIgnore
	@ToString.Exclude
	protected EntityTypeRestModel entityType;

	@JsonIgnore
	@ToString.Exclude
	protected ActivityStatusRestModel activityStatus;
}
