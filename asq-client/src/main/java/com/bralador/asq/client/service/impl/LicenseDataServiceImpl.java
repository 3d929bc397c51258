/*
 * Saves license data as an update or an insert, depending on whether the license number is already
 * stored. It then sets the session's preferred language to the license's primary language code.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.LicenseDataService;
import com.bralador.asq.database.dao.LicenseDataDao;
import com.bralador.asq.rest.model.license.LicenseData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicenseDataServiceImpl implements LicenseDataService {

	@Autowired
	private LicenseDataDao licenseDataDao;

	@Override
	public void save(LicenseData licenseData) {
		// Updates when a record with this license number already exists, and creates one
		// otherwise.
		if (exists(licenseData.getLicenseNumber())) {
			licenseDataDao.update(licenseData);
		} else {
			licenseDataDao.create(licenseData);
		}
		// Runs after either branch, so the session language follows each saved license.
		UserSession.getInstance().setPreferredLanguageCode(licenseData.getPrimaryLanguageCode());
	}
	
	private boolean exists(String licenseNumber) {
		return licenseDataDao.getByUniqueId(licenseNumber) != null;
	}
}
