/*
 * Describes a license entry with its type, language, country, file path, signature bytes and
 * number. Lombok generates the accessors and a no-argument constructor. Its generated toString
 * leaves out licenseSignature.
 */
package com.bralador.asq.database.entities;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Entity represents licenses that are used to display in the application.
 */
@Data
@ToString(exclude = {"licenseSignature"})
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
public class License {
    public static final String LICENSE_TYPE_TERMS_AND_CONDITIONS = "TERMS_AND_CONDITIONS";
    public static final String LICENSE_TYPE_AGREEMENT = "AGREEMENT";
    public static final String LICENSE_TYPE_DATA_PROCESSING = "DATA_PROCESSING";
    public static final String EMERGENCY_SERVICE_LEGAL_TEXT = "EMERGENCY_SERVICE";
    public static final String LICENSE_TYPE_LINER_GUIDE_INSTRUCTIONS = "LINER_GUIDE_INSTRUCTIONS";
    public static final String LICENSE_TYPE_SUPPORT_CONTRACT_DESCRIPTION = "SUPPORT_CONTRACT_DESCRIPTION";

    // Sole field used by the generated equals and hashCode, so two licenses with null ids compare
    // equal.
    private Integer id;

    private String licenseAnnotation;

    private String licenseType;

    private String languageCode;

    private String countryCode;

    private String filePath;

    private byte[] licenseSignature;

    private String licenseNumber;

}
