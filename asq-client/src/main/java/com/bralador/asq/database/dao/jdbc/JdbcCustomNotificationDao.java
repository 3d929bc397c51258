/*
 * Stores and reads rows of asq_custom_notifications through JdbcTemplate. When a record has no id,
 * insert draws one from a named database sequence through DatabaseDao. update rewrites every
 * column except id, matching the row by primary key. getAllActiveRecords keeps only rows that are
 * flagged active and whose date window contains the given time. Lookups by id or by
 * custom_notification_id log at debug level and return null on any DataAccessException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.CustomNotificationDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.CustomNotificationMapper;
import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.sql.Timestamp;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("customNotificationDao")
@Slf4j
public class JdbcCustomNotificationDao implements CustomNotificationDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcCustomNotificationDao.class);

    /**
     * Column order here must match the objects array in insert, because the values are bound by
     * position.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_custom_notifications (id, custom_notification_id, header, text, active_from, active_to, active_for, hideable, one_log_in_flag, active) "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * The nine SET values come first and the id is bound last, matching the array built in update.
     */
    private static final String UPDATE_SQL = "UPDATE asq_custom_notifications SET custom_notification_id = ?, header = ?, text = ?, active_from = ?, active_to = ?, active_for = ?, hideable = ?, one_log_in_flag = ?, active = ? WHERE id = ? ";

    /**
     * Writes only the active column and leaves the rest of the row untouched.
     */
    private static final String UPDATE_ACTIVE_SQL = "UPDATE asq_custom_notifications SET active = ? WHERE id = ? ";
    
    private static final String DELETE_BY_ID_SQL = "DELETE FROM asq_custom_notifications WHERE id = ?";
    
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_custom_notifications";
    
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_custom_notifications ORDER BY id";

    /**
     * A row matches when active_from <= t <= active_to, with both bounds inclusive. For example, a
     * window from 10:00 to 12:00 includes t = 12:00. A null bound makes its comparison unknown in
     * SQL, so that row is left out.
     */
    private static final String SELECT_ALL_ACTIVE_RECORDS_SQL = "SELECT * FROM asq_custom_notifications WHERE active = true AND active_from <= ? AND active_to >= ? ORDER BY id";
    
    private static final String SELECT_BY_ID = "SELECT * FROM asq_custom_notifications WHERE id = ?";

    private static final String SELECT_BY_CUSTOM_NOTIFICATION_ID = "SELECT * FROM asq_custom_notifications WHERE custom_notification_id = ?";
    
    /**
     * Yields the largest id plus one, or 1 on an empty table. This value is computed apart from
     * the sequence that insert uses.
     */
    private static final String SELECT_NEXT_VALID_ID = "SELECT coalesce(max(id), 0) + 1 FROM asq_custom_notifications";
    
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(CustomNotification record) {
        // Only a missing id is filled from the sequence, so an id set by the caller is kept.
        if(record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.CUSTOM_NOTIFICATIONS.getSequenceName()));
        }
        Object[] objects = {record.getId(), record.getCustomNotificationId(), record.getHeader(), record.getText(), record.getActiveFrom(), 
            record.getActiveTo(), record.getActiveFor(), record.getHideable(), record.getOneLogInFlag(), record.getActive()};

        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(CustomNotification record) {
        // Returns the count of rows changed, which is 0 when no row has the record's id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{record.getCustomNotificationId(), record.getHeader(), 
            record.getText(), record.getActiveFrom(), record.getActiveTo(), record.getActiveFor(), 
            record.getHideable(), record.getOneLogInFlag(), record.getActive(), record.getId()});
    }

    @Override
    public List<CustomNotification> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new CustomNotificationMapper());
    }

    @Override
    public List<CustomNotification> getAllActiveRecords(Timestamp currentDate) {
        // The same timestamp fills both placeholders, once for the start bound and once for the
        // end bound.
        return jdbcTemplate.query(
            SELECT_ALL_ACTIVE_RECORDS_SQL, new CustomNotificationMapper(), currentDate, currentDate);
    }

    @Override
    public CustomNotification findById(Long id) {
        try {
            // Both no row and more than one row raise a DataAccessException, which is caught here
            // and gives null.
            return jdbcTemplate.queryForObject(SELECT_BY_ID, new CustomNotificationMapper(), id);
        } catch (DataAccessException de) {
            log.debug("Failed to fetch CustomNotification with ID: {}", id, de);
        }
        return null;
    }

    @Override
    public long findNextValidId() {
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID, Long.class);
    }

    @Override
    public void delete(CustomNotification record) {
        jdbcTemplate.update(DELETE_BY_ID_SQL, new Object[]{record.getId()});
    }

    @Override
    public void deleteAll() {
        // Removes every row, whether active or not.
        jdbcTemplate.update(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public CustomNotification getByCustomNotificationId(Long customNotificationId) {
        try {
            // Returns null both when no row matches and when several rows share the same
            // custom_notification_id.
            return jdbcTemplate.queryForObject(SELECT_BY_CUSTOM_NOTIFICATION_ID, new CustomNotificationMapper(), customNotificationId);
        } catch (DataAccessException de) {
            log.debug("Failed to fetch CustomNotification with CUSTOMER_NOTIFICATION_ID: {}", customNotificationId, de);
        }
        return null;
    }

    @Override
    public void setInactive(CustomNotification record) {
        // Writes whatever active value the record currently holds, so the caller has to set it to
        // false first for the row to become inactive.
        jdbcTemplate.update(UPDATE_ACTIVE_SQL, new Object[]{record.getActive(), record.getId()});
    }

    
    
    
}
