/*
 * Reads and writes rows of asq_ui_translations, each holding a language id, a translation key and
 * its value, through a JdbcTemplate. Besides single-row insert, update, delete and lookups by id
 * or by language and key, findByLanguage builds the translation set for one language, falling back
 * to the default language for keys that the requested language lacks or leaves empty.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.database.dao.UiTranslationDao;
import com.bralador.asq.database.dao.jdbc.mappers.UiTranslationMapper;
import com.bralador.asq.database.entities.UiTranslation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcUiTranslationDao implements UiTranslationDao {

    private static final String INSERT_SQL = "INSERT INTO asq_ui_translations (id, language_id, translation_key, translation_value) VALUES (?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_ui_translations SET language_id = ?, translation_key = ?, translation_value = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_ui_translations";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_ui_translations WHERE id = ?";
    private static final String SELECT_BY_LANGUAGE_AND_KEY_SQL = "SELECT * FROM asq_ui_translations WHERE language_id = ? AND translation_key = ?";
    private static final String SELECT_BY_ID_DEFAULT_SQL = "SELECT * FROM asq_ui_translations WHERE language_id = ? AND translation_value IS NOT NULL AND translation_value != ''";
    /**
     * The first branch takes the requested language's non-empty values, and the second adds
     * default-language rows whose key has no non-empty value in the requested language; the three
     * placeholders are bound as requested language, default language, requested language.
     */
    private static final String SELECT_BY_ID_NON_DEFAULT_SQL = "SELECT * FROM asq_ui_translations WHERE language_id = ? AND translation_value IS NOT NULL AND translation_value != '' UNION SELECT * FROM asq_ui_translations WHERE language_id = ? AND translation_value IS NOT NULL AND translation_value != '' AND translation_key NOT IN (SELECT translation_key FROM asq_ui_translations WHERE language_id = ? AND translation_value IS NOT NULL AND translation_value != '')";

    private static final String DELETE_BY_ID_SQL = "DELETE FROM asq_ui_translations WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(UiTranslation record) {
        final Object[] objects = new Object[] { record.getId(),
                record.getLanguageId(),
                record.getTranslationKey(),
                record.getTranslationValue() };
        jdbcTemplate.update(INSERT_SQL, objects);
        // The caller supplies the id and it is returned unchanged.
        return record.getId();
    }

    @Override
    public int update(UiTranslation record) {
        // The id binds the WHERE placeholder so it goes last; the result is the number of rows
        // changed, 0 for an unknown id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getLanguageId(),
                record.getTranslationKey(),
                record.getTranslationValue(),
                record.getId() });
    }

    @Override
    public List<UiTranslation> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new UiTranslationMapper());
    }

    @Override
    public UiTranslation findById(Long id) {
        UiTranslation record = null;
        try {
            // No match, several matches or a data access failure all give null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new UiTranslationMapper(), id);
        } catch (DataAccessException e) {
            // Do nothing, simply return null
        }
        return record;
    }

    @Override
    public UiTranslation findByLanguageAndKey(Long languageId, String translationKey) {
        UiTranslation record = null;
        try {
            // Several rows with the same language and key also raise a DataAccessException, so
            // they give null just as no match does.
            record = jdbcTemplate.queryForObject(SELECT_BY_LANGUAGE_AND_KEY_SQL,
                    new UiTranslationMapper(),
                    languageId,
                    translationKey);
        } catch (DataAccessException e) {
            // Do nothing, simply return null
        }
        return record;
    }

    @Override
    public void delete(Long id) {
        // An unknown id deletes nothing and raises no error.
        jdbcTemplate.update(DELETE_BY_ID_SQL, id);
    }

    /**
     * Find list of UI translations based on language id as its input.
     *
     * @param languageId - language id
     * @return list of UI translations
     */
    public List<UiTranslation> findByLanguage(Long languageId) {
        // languageId must not be null, since equals is called on it; for the default language the
        // fallback branch is skipped because it could add nothing.
        if (languageId.equals(AsqConstants.DEFAULT_LANGUAGE_ID)) {
            return jdbcTemplate.query(SELECT_BY_ID_DEFAULT_SQL, new UiTranslationMapper(), languageId);
        } else {
            // For example, if language 2 has a non-empty value for key A and an empty one for key
            // B while the default has both, the result holds language 2's row for A and the
            // default row for B.
            return jdbcTemplate.query(SELECT_BY_ID_NON_DEFAULT_SQL, new UiTranslationMapper(), languageId, AsqConstants.DEFAULT_LANGUAGE_ID, languageId);
        }
    }
}
