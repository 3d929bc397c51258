/*
 * Keeps application preferences as rows of id, name and value in asq_app_preferences through
 * JdbcTemplate. The reads select those three columns explicitly for AppPreferenceMapper. update
 * changes only the value of an existing id, and insert adds a row with an id chosen by the caller,
 * so the caller has to decide which of the two applies.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.AppPreferenceDao;
import com.bralador.asq.database.dao.jdbc.mappers.AppPreferenceMapper;
import com.bralador.asq.database.entities.AppPreference;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("preferenceDao")
public class JdbcAppPreferenceDao implements AppPreferenceDao {

    private static final String SELECT_APP_PREFERENCE_SQL =
        "SELECT ap.pref_id, " +
            "ap.pref_name, " +
            "ap.pref_value " +
            "FROM asq_app_preferences ap " +
            "WHERE ap.pref_id = ?";

    private static final String SELECT_ALL_APP_PREFERENCES_SQL =
        "SELECT ap.pref_id, " +
            "ap.pref_name, " +
            "ap.pref_value " +
            "FROM asq_app_preferences ap";

    private static final String INSERT_APP_PREFERENCES_SQL =
        "INSERT INTO asq_app_preferences " +
            "(pref_id, " +
            "pref_name, " +
            "pref_value) " +
            "VALUES " +
            "(?, ?, ?)";

    private static final String UPDATE_APP_PREFERENCES_SQL =
        "UPDATE asq_app_preferences ap set ap.pref_value = ? " +
            "WHERE ap.pref_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<AppPreference> getAppPreferences() {
        return jdbcTemplate.query(SELECT_ALL_APP_PREFERENCES_SQL, new AppPreferenceMapper());
    }

    /**
     * Only an empty result becomes null. Other data access errors, such as more than one row for
     * the id, reach the caller.
     */
    @Override
    public AppPreference findById(Long id) {
        try {
            return jdbcTemplate.queryForObject(
                SELECT_APP_PREFERENCE_SQL,
                new AppPreferenceMapper(),
                id);

        } catch (EmptyResultDataAccessException ex) {
            log.debug("Failed to fetch AppPreference with ID: {}", id, ex);
            return null;
        }
    }

    /**
     * The array order, value then id, follows the SET and WHERE placeholders. The result is 0 when
     * no preference has the id, and no row is created in that case.
     */
    @Override
    public int update(AppPreference appPreference) {
        Object[] objects = new Object[]{
            appPreference.getValue(),
            appPreference.getId()
        };

        return jdbcTemplate.update(UPDATE_APP_PREFERENCES_SQL, objects);
    }

    /**
     * The name column is written only here, because update never changes it, and the id must be
     * chosen by the caller.
     */
    @Override
    public void insert(AppPreference appPreference) {
        Object[] objects = new Object[]{
            appPreference.getId(),
            appPreference.getName(),
            appPreference.getValue()
        };

        jdbcTemplate.update(INSERT_APP_PREFERENCES_SQL, objects);
    }
}
