/*
 * Data access for License records without GenericDao: insert, update, listing, and single lookups
 * by file path, by unique id, or by type with language.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.License;

import java.util.List;

public interface LicenseDao {

    void insert(License license);

    int update(License license);

    List<License> getAllRecords();

    License findByFilePath(String filePath);

    /**
     * The type lookup has two variants, one keyed by a languageCode string and one by a language
     * string, and each returns one License.
     */
    License getLastByTypeAndLanguageCode(String type, String languageCode);

    License findByUniqueId(String uniqueId);

    License getLastByTypeAndLanguage(String type, String language);
}
