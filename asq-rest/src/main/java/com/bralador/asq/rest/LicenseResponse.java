/*
 * Reply carrying license data entries together with their translations, or an error. Lombok
 * generates accessors, equality, and constructors whose parameters follow field order.
 */
package com.bralador.asq.rest;

import com.bralador.asq.rest.model.license.LicenseData;
import com.bralador.asq.rest.model.license.LicenseTranslations;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenseResponse implements Serializable {

    private static final long serialVersionUID = 8456444364241463885L;

    private ErrorResponse error;
    private List<LicenseData> licenseDataList;
    private LicenseTranslations licenseTranslations;
}
