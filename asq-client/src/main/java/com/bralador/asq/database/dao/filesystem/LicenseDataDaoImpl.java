/*
 * Keeps license documents as PDF files under the user's home directory and keeps their metadata as
 * License rows through LicenseDao. It turns LicenseData objects into rows on create and update,
 * and back into LicenseData on lookup. Every file path is built by joining user.home, the database
 * directory from FileSystemService, the normalized legal directory, the license type as a
 * subfolder and a type_number.pdf name, so one type and number always map to one file. The file is
 * written before the DAO call, so when a LicenseData write throws, no row changes. The variants
 * that take a License and bytes only touch files, and they log write failures instead of throwing.
 */
package com.bralador.asq.database.dao.filesystem;

import com.bralador.asq.client.service.FileSystemService;
import com.bralador.asq.crypto.impl.MessageHashSHA256;
import com.bralador.asq.database.FileSystemException;
import com.bralador.asq.database.dao.LicenseDao;
import com.bralador.asq.database.dao.LicenseDataDao;
import com.bralador.asq.database.entities.License;
import com.bralador.asq.database.entities.builders.LicenseBuilder;
import com.bralador.asq.rest.model.CountryRestModel;
import com.bralador.asq.rest.model.license.LicenseData;
import com.bralador.asq.rest.model.metadata.LanguageRestModel;
import com.bralador.asq.utils.StringUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * Spring creates the named beans before this one; licenseDao and fileSystemService are the ones
 * injected and used here.
 */
@SuppressWarnings("deprecation")
@Component
@DependsOn({ "licenseDao", "languageDao", "countryDao", "fileSystemService"})
public class LicenseDataDaoImpl implements LicenseDataDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseDataDaoImpl.class);

    private static final String LICENSE_FILE_EXTENSION = ".pdf";

    // Relative folder name under the database directory, read through getLegalDirectory, which
    // appends a trailing slash to this field the first time it is needed.
    @Value("${legal.directory}")
    public String legalDirectory;

    @Autowired
    private LicenseDao licenseDao;

    @Autowired
    private FileSystemService fileSystemService;

    // Writes the PDF first, then inserts a License row with a null id that records the written
    // path and the caller's signature turned into a string. Any exception from the write
    // propagates before insert runs, so a failed write leaves no row behind.
    @Override
    public void create(final LicenseData licenseData) {
        String fileName = createLicenseFile(licenseData);
        License license = LicenseBuilder.create().newLicense(null)
                .forLanguageWithCode(licenseData.getLanguage().getLanguageCode())
                .withCountryWithCode(licenseData.getCountry().getCode())
                .useFilePath(fileName)
                .withAnnotation(licenseData.getLicenseAnnotation())
                .withLicenseNumber(licenseData.getLicenseNumber())
                .withLicenseType(licenseData.getLicenseType())
                .withSignature(StringUtils.byteArrayToString(licenseData.getLicenseSignature()))
                .build();
        this.licenseDao.insert(license);
    }

    // Sets the license's file path from its type and number and writes the content there; no row
    // is written here, only the License object is changed. A FileSystemException is only logged as
    // a warning, and the path stays set on the license even when no file was written.
    @Override
    public void create(License license, byte[] content) {
        license.setFilePath(getLicenseFileName(license));
        LOGGER.debug("Creating new file {} in dir {}, content.length= {}", license.getFilePath(),
                getLegalDirectory() + license.getLicenseType(), content.length);

        try {
            // The type folder has to exist before the write, since the file sits inside it.
            fileSystemService.setUpDirectories(getLegalDirectory() + license.getLicenseType());
            this.fileSystemService.writeByteArrayToFile(content, license.getFilePath());
        } catch (FileSystemException e) {
            LOGGER.warn(e.getMessage());
        }

    }

    // Shared by the LicenseData create and update: it ensures the type folder exists, writes the
    // content and returns the full path that gets stored on the row.
    private String createLicenseFile(LicenseData licenseData) {
        String fileName = getLicenseFileName(licenseData);
        fileSystemService.setUpDirectories(getLegalDirectory() + licenseData.getLicenseType());
        this.fileSystemService.writeByteArrayToFile(licenseData.getLicenseContent(), fileName);
        return fileName;
    }

    // Two overloads build the same path, one from LicenseData and one from License. With user.home
    // '/home/u', database directory '/db/', legal directory 'legal/', type 'EULA' and number '42',
    // the result is '/home/u/db/legal/EULA/EULA_42.pdf'. No separator is added between the first
    // three parts, so those values must carry their own.
    private String getLicenseFileName(LicenseData licenseData) {
        return new StringBuffer(System.getProperty("user.home"))
                .append(this.fileSystemService.getDatabaseDirectory())
                .append(getLegalDirectory())
                .append(licenseData.getLicenseType()).append('/')
                .append(licenseData.getLicenseType()).append('_')
                .append(licenseData.getLicenseNumber()).append(LICENSE_FILE_EXTENSION).toString();
    }

    // Same layout as the LicenseData overload; both must change together, or files written by one
    // would not be found by the other.
    private String getLicenseFileName(License license) {
        return new StringBuffer(System.getProperty("user.home"))
                .append(this.fileSystemService.getDatabaseDirectory())
                .append(getLegalDirectory())
                .append(license.getLicenseType()).append('/')
                .append(license.getLicenseType()).append('_')
                .append(license.getLicenseNumber()).append(LICENSE_FILE_EXTENSION).toString();
    }

    // Normalizes the field in place: a value that ends in neither '/' nor two backslashes gets '/'
    // appended, so 'legal' becomes 'legal/' and later calls return it unchanged.
    public String getLegalDirectory() {
        if (!legalDirectory.endsWith("/") && !legalDirectory.endsWith("\\\\")) {
            legalDirectory += "/";
        }

        return legalDirectory;
    }

    // Looks up the existing row by license number, so that row must already exist. The file is
    // rewritten only when the SHA-256 digest of the new content differs from the stored signature,
    // and that digest then becomes the new signature. Country, language, annotation and type are
    // always overwritten, while the license number serves as the lookup key and is left as is.
    @Override
    public void update(final LicenseData licenseData) {

        License license = licenseDao.findByUniqueId(licenseData.getLicenseNumber());
        byte[] newLicenseSignature = new MessageHashSHA256().digest(licenseData.getLicenseContent());
        if (isLicenseUpdated(newLicenseSignature, license.getLicenseSignature())) {
            license.setLicenseSignature(newLicenseSignature);
            license.setFilePath(createLicenseFile(licenseData));
        }
        license.setCountryCode(licenseData.getCountry().getCode());
        license.setLanguageCode(licenseData.getLanguage().getLanguageCode());
        license.setLicenseAnnotation(licenseData.getLicenseAnnotation());
        // The type used for the path in createLicenseFile also came from licenseData, so the
        // stored path and the stored type agree.
        license.setLicenseType(licenseData.getLicenseType());

        licenseDao.update(license);
    }

    // Recomputes the path from type and number, then either overwrites the existing file or
    // creates its folder and writes it. Like the other byte-array method, it touches no row and
    // only logs a FileSystemException.
    @Override
    public void update(License license, byte[] content) {

        license.setFilePath(getLicenseFileName(license));

        try {
            if (this.fileSystemService.fileExists(license.getFilePath())) {
                LOGGER.debug("Updating file {} in dir {}, new content.length= {}", license.getFilePath(), getLegalDirectory() + license.getLicenseType(), content.length);
                this.fileSystemService.writeByteArrayToFile(content, license.getFilePath());
            } else {
                LOGGER.debug("File not exists. Creating new file {} in dir {}, content.length= {}", license.getFilePath(), getLegalDirectory() + license.getLicenseType(), content.length);
                fileSystemService.setUpDirectories(getLegalDirectory() + license.getLicenseType());
                this.fileSystemService.writeByteArrayToFile(content, license.getFilePath());
            }
        } catch (FileSystemException fsexc) {
            LOGGER.warn(fsexc.getMessage());
        }
    }

    // The new digest is never null, so a row with no stored signature always counts as changed
    // under Arrays.equals.
    private boolean isLicenseUpdated(byte[] newLicenseSignature, byte[] licenseSignatureDB) {

        return !Arrays.equals(newLicenseSignature, licenseSignatureDB);
    }

    // Returns null when no row has that id, since convertToLicenseData passes a missing row
    // through as null.
    @Override
    public LicenseData getByUniqueId(String uniqueId) {
        return convertToLicenseData(licenseDao.findByUniqueId(uniqueId));
    }

    private LicenseData convertToLicenseData(final License license) {
        return null != license ? getLicense2LicenseData(license) : null;
    }

    // Loads the file bytes from the stored path and copies the metadata; language and country come
    // back as bare models that hold only their codes.
    private LicenseData getLicense2LicenseData(final License license) {
        LicenseData licenseData = new LicenseData();
        licenseData.setLicenseContent(this.fileSystemService.readFileAsByteArray(license.getFilePath()));
        licenseData.setLicenseAnnotation(license.getLicenseAnnotation());
        licenseData.setLicenseType(license.getLicenseType());
        licenseData.setLicenseSignature(license.getLicenseSignature());

        LanguageRestModel languageModel = new LanguageRestModel();
        languageModel.setLanguageCode(license.getLanguageCode());
        licenseData.setLanguage(languageModel);

        CountryRestModel countryModel = new CountryRestModel();
        countryModel.setCode(license.getCountryCode());
        licenseData.setCountry(countryModel);

        return licenseData;
    }

}
