/*
 * Carries a license's signature and content bytes with its type, annotation, number and language
 * and country ids; Jackson writes the byte arrays as Base64 strings.
 */
package com.bralador.asq.rest.model.metadata;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)

/**
 * Used to copy entities to JSON objects.
 */
public class LicenseRestModel implements Serializable {
	private static final long serialVersionUID = 8270969826956301675L;

	protected byte[] licenseSignature;
	protected byte[] licenseContent;
	protected String licenseType;
	protected String licenseAnnotation;
	/**
	 * Equality uses languageId and countryId together, so two licenses for one language and
	 * country are equal even when content, signature or number differ.
	 */
	@EqualsAndHashCode.Include
	protected Integer languageId;
	@EqualsAndHashCode.Include
	protected Integer countryId;
	protected String licenseNumber;
}
