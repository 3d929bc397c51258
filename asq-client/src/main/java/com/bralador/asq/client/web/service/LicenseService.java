package com.bralador.asq.client.web.service;

import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.database.entities.License;
import com.bralador.asq.rest.crypto.Token;
import com.bralador.asq.rest.model.license.LicenseTranslations;

/**
 * Local store of downloaded licenses and their translated files. Lookups by type throw the
 * unchecked NoLicensesWithTypeException when no license of that type is stored. getLicense returns
 * null instead, so callers must handle both styles. Per its docs, the string-language
 * retrieveFilePathFor returns null unless the language carries a hyphen-separated country code.
 * For example, "en-GB" is accepted and "en" gives null. For create and update, callers leave the
 * entity's file path unset and pass the file bytes separately. update expects the License to be
 * persisted already.
 */
public interface LicenseService {

	/**
	 * Download the Licenses and Translations from ASQ and persist/update them locally.
	 * 
	 * @param sessionToken
	 */
	void synchronizeLicenses(Token sessionToken);

	/**
	 * Retrieves the decoded "annotation" property value from the specific License's metadata file for a given license type and language.
	 * 
	 * @param licenseType
	 * @param language
	 * @return The retrieved Annotation
	 * @throws NoLicensesWithTypeException
	 *             Thrown when there is no persisted License for the {@code licenseType} parameter.
	 */
	String retrieveAnnotationFor(final String licenseType, final String language);

	/**
	 * Retrieves path to the File corresponding to a given license for a specific language
	 * 
	 * @param licenseType
	 *            The type field of the Asq License (transient) instance
	 * @param language
	 *            A String containing the requested language (must be separated from ISO code country by hyphen (-); otherwise, it is returned null
	 * @return The filepath corresponding to the attached File in Database.
	 * @throws NoLicensesWithTypeException
	 *             Thrown when there is no persisted License for the {@code licenseType} parameter.
	 */
	String retrieveFilePathFor(final String licenseType, final String language);

	/**
	 * Retrieves path to the File corresponding to a given license for a specific language
	 *
	 * @param licenseType
	 * 		The type field of the Asq License (transient) instance
	 * @param asqLanguage
	 * 		An AsqLocale instance representing the ASQ language abstraction.
	 * @return The filepath corresponding to the attached File in Database.
	 * @throws NoLicensesWithTypeException
	 * 		Thrown when there is no persisted License for the {@code licenseType} parameter.
	 */
	String retrieveFilePathFor(final String licenseType, final AsqLocale asqLanguage);

	/**
	 * Retrieve a persisted License object an abstraction for the "type" Domain-specific component
	 * 
	 * @param type
	 *            string denoting the type of license
	 * @return The License object when exist. Otherwise, null.
	 * @throws ServiceException
	 */
	com.bralador.asq.database.entities.License getLicense(final String type) throws ServiceException;

	/**
	 * Persist an input {@link License} with a File representation.
	 * 
	 * @param license
	 *            An entity with the metadata (without {@link License#setFilePath(String) filepath} field)
	 * @param binaryFile
	 *            The data of the file.
	 * @throws ServiceException
	 */
	void create(com.bralador.asq.database.entities.License license, byte[] binaryFile) throws ServiceException;

	/**
	 * Persist an update to an already existing (and persisted) {@link License} entity with a new File representation.
	 * 
	 * @param license
	 *            An entity with the metadata (without {@link License#setFilePath(String) filepath} field)
	 * @param binaryFile
	 *            The data of the file.
	 * @throws ServiceException
	 */
	void update(com.bralador.asq.database.entities.License license, byte[] binaryFile) throws ServiceException;

	/**
	 * Downloads the persisted set of license translations.
	 * 
	 * @param sessionToken
	 */
	LicenseTranslations getLicenseTranslations(final Token sessionToken);
}
