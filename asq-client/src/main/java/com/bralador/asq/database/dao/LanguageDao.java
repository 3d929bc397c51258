/*
 * Data access for Language records, adding lookup by language code that returns either the entity
 * or only its Long id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Language;

public interface LanguageDao extends GenericDao<Language> {

    Language findByLanguageCode(String languageCode);
    
    Long getIdByLanguageCode(String languageCode);
}
