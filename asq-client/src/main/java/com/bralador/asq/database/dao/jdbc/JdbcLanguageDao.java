/*
 * Maps Language records to and from the languages table through JdbcTemplate, one SQL constant per
 * operation. Writes bind record fields by position in each statement's column order. Reads turn
 * rows into objects with LanguageMapper or LanguageIdMapper. The single-row lookups return null
 * instead of throwing when the query fails or nothing matches.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.LanguageDao;
import com.bralador.asq.database.dao.jdbc.mappers.LanguageIdMapper;
import com.bralador.asq.database.dao.jdbc.mappers.LanguageMapper;
import com.bralador.asq.database.entities.Language;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("languageDao")
public class JdbcLanguageDao implements LanguageDao {

    private static final String INSERT_SQL = "INSERT INTO languages (id, translation_key_id, language_code) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE languages SET translation_key_id = ?, language_code = ? " +
            "WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM languages ORDER BY language_code";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM languages WHERE id = ?";
    private static final String SELECT_BY_CODE_SQL = "SELECT * FROM languages WHERE language_code = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(Language record) {
        // The id is taken from the record, not generated, so callers must set it before inserting;
        // that same value is returned.
        Object[] objects = new Object[]{record.getId(),
                record.getTranslationKeyId(), record.getLanguageCode()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(Language record) {
        // Parameter order follows UPDATE_SQL with id last for the WHERE clause; the returned count
        // is 0 when no row has that id.
        return jdbcTemplate.update(UPDATE_SQL, record.getTranslationKeyId(), record.getLanguageCode(),
                record.getId());
    }

    @Override
    public List<Language> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new LanguageMapper());
    }

    @Override
    public Language findById(Long id) {
        Language record = null;
        try {
            // queryForObject throws when zero rows or more than one row match, and the catch turns
            // that, like any other DataAccessException, into a null result.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new LanguageMapper(), new Object[]{id});
        } catch (DataAccessException ignored) {
        }
        return record;
    }

    @Override
    public Language findByLanguageCode(String languageCode) {
        Language record = null;
        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_CODE_SQL, new LanguageMapper(), new Object[]{languageCode});
        } catch (DataAccessException ignored) {
        }
        return record;
    }

    @Override
    public Long getIdByLanguageCode(String languageCode) {
        Long result = null;
        try {
            // Same query as findByLanguageCode, but LanguageIdMapper maps the row to a Long; null
            // on no match or on any data access error.
            result = jdbcTemplate.queryForObject(SELECT_BY_CODE_SQL, new LanguageIdMapper(), new Object[]{languageCode});
        } catch (DataAccessException ignored) {
        }
        return result;
    }
}
