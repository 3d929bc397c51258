/*
 * Builds a License by filling one instance through chained setters; newLicense must come first,
 * since every other method writes to the instance it creates.
 */
package com.bralador.asq.database.entities.builders;

import com.bralador.asq.database.entities.License;

import java.nio.charset.Charset;

public class LicenseBuilder {


    /**
     * Stays null until newLicense runs, so any setter called before it throws
     * NullPointerException.
     */
    private License license;

    /** Returns a new {@link LicenseBuilder}
     *
     * @return new {@link LicenseBuilder}
     */
    public static LicenseBuilder create() { return new LicenseBuilder();}

    /**
     * Each call replaces the held instance and drops earlier settings; a null id leaves the id
     * unset.
     */
    public LicenseBuilder newLicense(Integer id) {
        license = new License();
        if (null != id)
            license.setId(id);
        return this;
    }

    public LicenseBuilder useFilePath(String filePath) {
        license.setFilePath(filePath);
        return this;
    }

    public LicenseBuilder withAnnotation(String licenseAnnotation) {
        license.setLicenseAnnotation(licenseAnnotation);
        return this;
    }

    public LicenseBuilder withSignature(String signature) {
        // Stores the signature as UTF-8 bytes; a null signature throws NullPointerException.
        license.setLicenseSignature(signature.getBytes(Charset.forName("UTF-8")));
        return this;
    }

    public LicenseBuilder forLanguageWithCode(String languageCode) {
        license.setLanguageCode(languageCode);
        return this;
    }

    public LicenseBuilder withCountryWithCode (String countryCode) {
        license.setCountryCode(countryCode);
        return this;
    }

    public LicenseBuilder withLicenseType (String licenseType) {
        license.setLicenseType(licenseType);
        return this;
    }

    public LicenseBuilder withLicenseNumber (String licenseNumber) {
        license.setLicenseNumber(licenseNumber);
        return this;
    }

    /**
     * Returns the held instance itself, so later setter calls still change it.
     */
    public License build() {
        return license;
    }

}
