/*
 * Serializable currency data for JSON transfer, with Lombok-generated accessors and equality
 * decided by id alone.
 */
package com.bralador.asq.rest.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
public class CurrencyRestModel implements Serializable {

	private static final long serialVersionUID = 5559157497379204072L;

	@EqualsAndHashCode.Include
	protected Integer id;

	/**
	 * Jackson neither writes nor reads languageId and translation, so they are absent from JSON,
	 * while translationKeyId is still sent.
	 */
	@JsonIgnore
	protected Integer languageId;

	protected Integer translationKeyId;

	@JsonIgnore
	protected String translation;

	protected String isoCodeAlpha;

	protected String currencySymbol;

	protected String isoCode;

}
