/*
 * Reads and writes user_preferences rows, each tied to one user and one language, through
 * JdbcTemplate, taking new ids from DatabaseDao's user preferences sequence. Insert resolves the
 * language from its code with a subquery, while update writes a language id directly.
 * getUserPreferences joins back to users and languages and passes the row to UserPreferenceMapper,
 * then links the caller's User to the result.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.UserPreferenceDao;
import com.bralador.asq.database.dao.jdbc.mappers.UserPreferenceMapper;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.entities.UserPreference;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("userPreferenceDao")
public class JdbcUserPreferenceDao implements UserPreferenceDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcUserPreferenceDao.class);

    @Autowired
    private DatabaseDao databaseDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The inner join on users drops a preference whose user row is missing; the left join keeps a
     * preference that has no language, with the language columns null.
     */
    private static final String SELECT_USER_PREFERENCE_SQL = "SELECT up.id, up.show_notification, "
                                                            + "u.id AS user_id, "
                                                            + "l.id AS language_id, l.translation_key_id, l.language_code "
                                                            + "FROM user_preferences up LEFT JOIN languages l ON up.user_preferences_language_id = l.id "
                                                            + "JOIN users u ON up.user_preferences_user_id = u.id "
                                                            + "WHERE u.id = ?";

    /**
     * The language id comes from a subquery on language_code; an unknown code yields NULL there,
     * and more than one language with the same code makes the statement fail.
     */
    private static final String INSERT_USER_PREFERENCE_SQL = "INSERT INTO user_preferences (id, user_preferences_user_id, user_preferences_language_id, show_notification) VALUES (?, ?, (select id from languages where language_code = ?), ?)";
    private static final String UPDATE_USER_PREFERENCE_SQL = "UPDATE user_preferences SET USER_PREFERENCES_LANGUAGE_ID = ? where id = ?";
    private static final String RESET_USER_NOTIFICATION_SQL = "UPDATE user_preferences SET show_notification = 0 WHERE id = ?";

    /**
     * record.getLanguage() must not be null, because its code is read to build the arguments.
     */
    @Override
    public Long insert(UserPreference record) {

        Long newUserPreferenceId = databaseDao.nextSequenceId(SequenceEnum.USER_PREFERENCES.getSequenceName());

        Object[] objects = new Object[] {
            newUserPreferenceId,
            record.getUserPreferencesUserId(),
            record.getLanguage().getLanguageCode(),
            record.getShowNotification()
        };
        jdbcTemplate.update(INSERT_USER_PREFERENCE_SQL, objects);
        LOGGER.debug("Inserted user preference {}", newUserPreferenceId);

        return newUserPreferenceId;
    }

    /**
     * Changes only the language id and leaves show_notification as it was; returns 0 when no row
     * has the record's id.
     */
    @Override
    public int update(UserPreference record) {

        Object[] objects = new Object[] {
            record.getUserPreferencesLanguageId(),
            record.getId()
        };

        int updateRecordCount = jdbcTemplate.update(UPDATE_USER_PREFERENCE_SQL, objects);
        LOGGER.debug("Updated user preference");

        return updateRecordCount;
    }

    /**
     * Sets show_notification to 0 for the record's id; an unknown id changes nothing.
     */
    @Override
    public void resetNotification(UserPreference record) {
        jdbcTemplate.update(RESET_USER_NOTIFICATION_SQL, new Object[] { record.getId() });
    }


    @Override
    public List<UserPreference> getAllRecords() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UserPreference findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns null when the user has no preference row; more than one row makes queryForObject
     * throw IncorrectResultSizeDataAccessException, which is not caught.
     */
    @Override
    public UserPreference getUserPreferences(User user) {
        UserPreference userPreference = null;
        try {
            userPreference = jdbcTemplate.queryForObject(SELECT_USER_PREFERENCE_SQL, new UserPreferenceMapper(), new Object[] { user.getId() });
            // Attaches the caller's User object only when the mapped user id equals the caller's
            // id.
            if (Objects.equals(userPreference.getUserPreferencesUserId(), user.getId())) {
                userPreference.setUser(user);
            }
        } catch (EmptyResultDataAccessException ex) {
            LOGGER.error("No matches - {}", ex.getMessage());
            LOGGER.debug(ex.getMessage(), ex);
        }

        return userPreference;
    }
}
