/*
 * Data access for MdTranslation records, with lookup by a language id and key id pair and deletion
 * by translation id.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.MdTranslation;

public interface MdTranslationDao extends GenericDao<MdTranslation> {

    MdTranslation findByLanguageAndKey(Long languageId, Long keyId);

    void delete(Long translationId);
}
