/*
 * Generic DAO for UiTranslation adding lookup by language key and text key, and deletion by pk.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.UiTranslation;

public interface UiTranslationDao extends GenericDao<UiTranslation> {

    UiTranslation findByLanguageAndKey(Long languagePk, String key);

    void delete(Long pk);
}
