/*
 * Caches MD translation texts per language as maps from translation key id to text. Each
 * language's map is loaded from asq_md_translations on first request and kept until resetCache.
 * getObject and reInitCache go through getNameMap(), which reads the active locale from the user
 * session. getNameMap(locale) then resolves a language id, runs one of the two queries, drops
 * empty values and stores the map in languageMap. For a non-default language the query starts from
 * the default-language rows and takes the requested language's text where one exists.
 */
package com.bralador.asq.database.cache;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.service.LanguageService;
import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.database.dao.jdbc.mappers.MdTranslationMapper;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.MdTranslation;
import com.bralador.asq.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Cache of the MD translations. The translation map of each language is loaded once and stored
 * for the later use.
 */
@Slf4j
@Component
public class TranslationMapFactoryBean extends AbstractCacheBean<Long, String> {

    /**
     * Reads default-language rows only; rows with a null value are excluded here, and empty
     * strings are dropped later in the loop.
     */
    private static final String SELECT_DEFAULT_TRANSLATION_SQL = "SELECT * FROM asq_md_translations WHERE language_id = ? AND translation_value IS NOT NULL";
    /**
     * Row a is always a default-language row (second parameter) and b is the same key in the
     * requested language (first parameter), so keys that exist only in the requested language are
     * not returned. Example: a key with default text and no row in the requested language yields
     * the default text.
     */
    private static final String SELECT_TRANSLATION_SQL = "SELECT a.id, a.language_id, a.translation_key_id, CASE WHEN b.id is null THEN a.translation_value ELSE b.translation_value END AS translation_value FROM asq_md_translations a "
            + "LEFT JOIN asq_md_translations b ON b.translation_key_id = a.translation_key_id AND b.language_id = ? WHERE a.language_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Created lazily by getNameMap and set back to null by resetCache; once a language's map is
     * stored it is returned as is until reset.
     */
    private Map<Long, Map<Long, String>> languageMap; // LanguageId to (TranslationKeyId to TranslationValue)

    @Override
    public Map<Long, String> getObject() {
        return getNameMap();
    }

    /**
     * A null locale falls back to DEFAULT_LANGUAGE_ID. So does a locale whose language has no id
     * and whose language code finds none. The returned map is the cached instance itself, so later
     * calls for the same language return that same object.
     */
    public Map<Long, String> getNameMap(final AsqLocale locale) {
        if (languageMap == null) {
            languageMap = new HashMap<>();
        }
        Long languageId = AsqConstants.DEFAULT_LANGUAGE_ID; //default language id
        if (locale != null) {
            final Language language = locale.toLanguage();
            final LanguageService languageService = new LanguageService();
            // A language without an id is looked up by its language code through a new
            // LanguageService.
            if (language.getId() == null) {
                Long localeLanguageId = languageService.getLanguageIdByLanguageCode(language.getLanguageCode());
                if (localeLanguageId != null) {
                    languageId = localeLanguageId;
                }
            } else {
                languageId = language.getId();
            }
        }
        // Keyed by the resolved id, so any locale that falls back shares the default-language
        // entry.
        Map<Long, String> translationMap = languageMap.get(languageId);
        if (translationMap == null) {
            translationMap = new HashMap<>();
            log.debug("loading MD translations map for languageId={}", languageId);
            List<MdTranslation> mdTranslations;
            // Long.equals compares values, so an id equal to the default takes the simpler query
            // even if it is a different Long instance.
            if (languageId.equals(AsqConstants.DEFAULT_LANGUAGE_ID)) {
                mdTranslations = jdbcTemplate.query(SELECT_DEFAULT_TRANSLATION_SQL, new MdTranslationMapper(), languageId);
            } else {
                // keys without a translation in this language keep the default language value
                mdTranslations = jdbcTemplate.query(SELECT_TRANSLATION_SQL, new MdTranslationMapper(), languageId, AsqConstants.DEFAULT_LANGUAGE_ID);
            }
            log.debug("MD translations map loaded mdTranslations.size()={}", mdTranslations.size());
            for (MdTranslation mdTranslation: mdTranslations) {
                // Values that StringUtils.isEmpty reports as empty are skipped, so lookups for
                // those keys return null; a repeated key id keeps the later row's text.
                if (!StringUtils.isEmpty(mdTranslation.getTranslationValue())) {
                    translationMap.put(mdTranslation.getTranslationKeyId(), mdTranslation.getTranslationValue());
                }
            }
            // Stored even when empty, so a language with no rows is not queried again until
            // resetCache.
            languageMap.put(languageId, translationMap);
        }
        return translationMap;
    }

    /**
     * Returns the translation map for the active locale of the user session.
     */
    public Map<Long, String> getNameMap() {
        final AsqLocale locale = UserSession.getInstance().getActiveLocale();
        return getNameMap(locale);
    }

    @Override
    public void resetCache() {
        if (languageMap != null) {
            // Clears each cached inner map before dropping the outer one, so callers still holding
            // a map from getNameMap see it emptied.
            languageMap.values().forEach(Map::clear);
            languageMap.clear();
            languageMap = null;
        }
    }

    public Class<Map> getObjectType() {
        return Map.class;
    }

    public boolean isSingleton() {
        return true;
    }

    @Override
    public void reInitCache() {
        // Loads only the active session locale's map; other languages load on their next request.
        getNameMap(); //populates cached value;
    }
}
