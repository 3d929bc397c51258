/*
 * Stores license payloads either as a LicenseData model or as a License entity with raw bytes, and
 * reads them back by unique id as LicenseData.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.License;
import com.bralador.asq.rest.model.license.LicenseData;

public interface LicenseDataDao {

    void create(LicenseData licenseData);

    void create(License license, byte[] licenseData);

    void update(LicenseData licenseData);

    void update(License license, byte[] data);

    LicenseData getByUniqueId(String uniqueId);
}
