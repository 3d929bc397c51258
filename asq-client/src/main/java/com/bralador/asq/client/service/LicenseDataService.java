package com.bralador.asq.client.service;

import com.bralador.asq.rest.model.license.LicenseData;

/**
 * Has a single abstract method, so a lambda can supply the save behaviour.
 */
@FunctionalInterface
public interface LicenseDataService {

    /**
     * Saves LicenseData in Database
     * @param licenseData LicenseData data
     */
    void save(LicenseData licenseData);

}
