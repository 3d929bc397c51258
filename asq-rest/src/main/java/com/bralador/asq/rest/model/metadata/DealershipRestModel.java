/*
 * Serializable dealership data for JSON transfer, carrying a company id, a company name and a
 * country id. Lombok generates the accessors and id-only equality.
 */
package com.bralador.asq.rest.model.metadata;

import com.bralador.asq.rest.model.CountryRestModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class DealershipRestModel implements Serializable {

	private static final long serialVersionUID = 947085033590852295L;

	@EqualsAndHashCode.Include
	protected Integer id;

	protected Integer companySapId;

	protected String companyName;

	protected Integer countryId;

	/**
	 * The full country object is excluded from JSON and toString, so serialized output carries
	 * only countryId.
	 */
	@JsonIgnore
	@ToString.Exclude
	protected CountryRestModel country;

}
