/*
 * Serializable holder for the texts of a license screen (terms, acceptance prompt and three button
 * labels), with Lombok-generated accessors, equality and constructors.
 */
package com.bralador.asq.rest.model.license;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenseTranslations implements Serializable {

	private static final long serialVersionUID = -572617083316920289L;

	private String termsAndConditions;

	private String acceptAgreement;

	private String btnLicense;

	private String btnDecline;

	private String btnContinue;

}
