/*
 * Reads and writes translation rows, each linking a language id and a translation key id to a text
 * value, through JdbcTemplate and MdTranslationMapper. The caller supplies ids on insert.
 * Single-row lookups return null instead of throwing. No bean name is given, so Spring derives one
 * from the class name.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MdTranslationDao;
import com.bralador.asq.database.dao.jdbc.mappers.MdTranslationMapper;
import com.bralador.asq.database.entities.MdTranslation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcMdTranslationDao implements MdTranslationDao {

    private static final String INSERT_SQL =
        "INSERT INTO asq_md_translations (id, language_id, translation_key_id, translation_value) VALUES (?, ?, ?, ?)";
    private static final String UPDATE_SQL =
        "UPDATE asq_md_translations SET language_id = ?, translation_key_id = ?, translation_value = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_md_translations";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_md_translations WHERE id = ?";
    /**
     * Expected to match at most one row. Zero or several matches both surface from
     * findByLanguageAndKey as null.
     */
    private static final String SELECT_BY_LANGUAGE_AND_KEY_SQL =
        "SELECT * FROM asq_md_translations WHERE language_id = ? AND translation_key_id = ?";
    private static final String DELETE_BY_ID_SQL = "DELETE FROM asq_md_translations WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(MdTranslation record) {
        Object[] objects = new Object[] {
            record.getId(), record.getLanguageId(), record.getTranslationKeyId(), record.getTranslationValue()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id the caller supplied, not a generated key.
        return record.getId();
    }

    @Override
    public int update(MdTranslation record) {
        // Returns the number of rows changed, which is 0 when no row has this id.
        return jdbcTemplate.update(UPDATE_SQL, record.getLanguageId(), record.getTranslationKeyId(),
                record.getTranslationValue(), record.getId());
    }

    @Override
    public List<MdTranslation> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MdTranslationMapper());
    }

    @Override
    public MdTranslation findById(Long id) {
        MdTranslation record = null;
        // The catch covers every DataAccessException, not only an absent row. Duplicate ids, SQL
        // errors and connection failures also come back as null.
        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new MdTranslationMapper(), new Object[] {
                id
            });
        } catch (DataAccessException e) {
            //Nothing to do. If result not found, null is returned.
        }
        return record;
    }

    @Override
    public MdTranslation findByLanguageAndKey(Long languageId, Long translationKeyId) {
        MdTranslation record = null;
        // If two rows share the same language and key, queryForObject throws
        // IncorrectResultSizeDataAccessException. That exception is caught and the method returns
        // null.
        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_LANGUAGE_AND_KEY_SQL, new MdTranslationMapper(), new Object[] {
                languageId, translationKeyId
            });
        } catch (DataAccessException e) {
            //Nothing to do. If result not found, null is returned.
        }
        return record;
    }

    @Override
    public void delete(Long id) {
        // Deleting an id that has no row affects nothing and raises no error.
        jdbcTemplate.update(DELETE_BY_ID_SQL, new Object[] {
            id
        });

    }

}
