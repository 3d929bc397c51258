/*
 * Serializable holder for one license: raw signature and content bytes plus type, annotation,
 * number, language and country. Lombok supplies accessors, equality over all fields, and no-arg
 * and all-args constructors.
 */
package com.bralador.asq.rest.model.license;

import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.metadata.LanguageRestModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenseData implements Serializable {

	private static final long serialVersionUID = -3077288824041363701L;

	private byte[] licenseSignature;

	private byte[] licenseContent;

	private String licenseType;

	private String licenseAnnotation;

	private LanguageRestModel language;

	private CountryRestModel country;

	private String licenseNumber;

	private String primaryLanguageCode;

}
