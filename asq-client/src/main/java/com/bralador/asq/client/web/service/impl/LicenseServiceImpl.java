/*
 * Connects license synchronization, lookup and storage. synchronizeLicenses pulls all license data
 * from LicenseSynchronizationService and saves each item through LicenseDataService. The retrieve
 * methods find the latest License by type and language through LicenseDao and throw when there is
 * none. create and update write the content through LicenseDataDao before the License record
 * through LicenseDao. DAO failures in getLicense, create and update are wrapped as
 * ServiceException, and translations pass straight through from the sync service.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.service.LicenseDataService;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.LicenseSynchronizationService;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.LicenseDao;
import com.bralador.asq.database.dao.LicenseDataDao;
import com.bralador.asq.database.entities.License;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.license.LicenseData;
import com.bralador.asq.rest.model.license.LicenseTranslations;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class  LicenseServiceImpl implements LicenseService {

    private final static Logger LOGGER = LoggerFactory.getLogger(LicenseServiceImpl.class);

    @Autowired
    private LicenseSynchronizationService licenseSynchronizationService;

    @Autowired
    private LicenseDataService licenseDataService;

    @Autowired
    private LicenseDao licenseDao;

    @Autowired
    private LicenseDataDao licenseDataDao;

    @Override
    public void synchronizeLicenses(Token token) {
        // retrieveLicensingData returns an empty list when the token refresh fails, so nothing is
        // saved and no error reaches the caller. Other remote errors throw from there and stop the
        // loop before any save.
        final List<LicenseData> allLicensingData = licenseSynchronizationService.retrieveLicensingData(token);
        for (LicenseData licenseData : allLicensingData) {
            licenseDataService.save(licenseData);
        }
    }

    @Override
    public String retrieveAnnotationFor(String type, String preferredLanguageCode) {
        // getLastByTypeForLanguageCode throws instead of returning null, so getLicenseAnnotation
        // is never called on a missing license.
        final License license = getLastByTypeForLanguageCode(type, preferredLanguageCode);

        return license.getLicenseAnnotation();
    }

    private License getLastByTypeForLanguageCode(String type, String preferredLanguageCode) {
        final License license = licenseDao.getLastByTypeAndLanguageCode(type, preferredLanguageCode);
        if (license == null) {
            // The exception message carries both inputs, in the form type=<type>;
            // preferredLanguageCode=<code>, so a failed lookup can be traced to its arguments.
            throw ExceptionFactory.createNoLicensesWithTypeException("type=" + type + "; preferredLanguageCode="
                    + preferredLanguageCode);
        }
        return license;
    }

    @Override
    public String retrieveFilePathFor(String type, String preferredLanguageCode) {
        final License license = getLastByTypeForLanguageCode(type, preferredLanguageCode);
        return license.getFilePath();
    }

    @Override
    public String retrieveFilePathFor(String type, AsqLocale locale) {
        // The AsqLocale overload uses a different DAO query, getLastByTypeAndLanguage, and a
        // different exception from the String overload above, with the locale's language code as
        // the key.
        final License license = getLastByTypeAndLanguage(type, locale.getLanguageCode());
        return license.getFilePath();
    }

    private License getLastByTypeAndLanguage(String type, String languageCode) {
        final License license = licenseDao.getLastByTypeAndLanguage(type, languageCode);
        if (license == null) {
            // The message uses a comma separator, type=<type>, languageCode=<code>, which
            // distinguishes it from the semicolon form of the other lookup.
            throw ExceptionFactory.createNoLicensesWithTypeAndLanguageException("type=" + type + ", languageCode=" + languageCode);
        }
        return license;
    }

    /**
     * @see com.bralador.asq.client.web.service.LicenseService#getLicense(java.lang.String)
     */
    @Override
    public License getLicense(String licenseNumber) throws ServiceException {
        LOGGER.debug("getLicense({})", licenseNumber);

        try {
            // Whatever findByUniqueId returns is passed through unchanged; only exceptions are
            // converted to ServiceException.
            return licenseDao.findByUniqueId(licenseNumber);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * @see com.bralador.asq.client.web.service.LicenseService#create(com.bralador.asq.database.entities.License,
     * byte[])
     */
    @Override
    public void create(License record, byte[] content) throws ServiceException {
        LOGGER.debug("create({})", record);

        try {
            // The content goes to licenseDataDao first, with the record, and only then is the
            // record itself inserted. A failure in either step surfaces as one ServiceException.
            licenseDataDao.create(record, content);
            licenseDao.insert(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * @see com.bralador.asq.client.web.service.LicenseService#update(com.bralador.asq.database.entities.License, byte[])
     */
    @Override
    public void update(License record, byte[] content) throws ServiceException {
        LOGGER.debug("update({})", record);

        try {
            // Update keeps the same order as create: content first, then the License record.
            licenseDataDao.update(record, content);
            licenseDao.update(record);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    @Override public LicenseTranslations getLicenseTranslations(Token token) {
        // This can return null, because retrieveTranslationData returns null when the token
        // refresh fails.
        return licenseSynchronizationService.retrieveTranslationData(token);
    }

}
