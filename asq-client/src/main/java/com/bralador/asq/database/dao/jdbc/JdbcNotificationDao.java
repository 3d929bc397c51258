/*
 * Stores notification groups with their notifications and reads back the groups that still have
 * active notifications. Inserting takes new ids from named database sequences through DatabaseDao,
 * writes each id onto the passed object, and inserts the group row before its notification rows.
 * Reading takes two queries: one returns the groups that have at least one active notification,
 * then fillDetails loads those groups' active notifications in a single IN query through
 * NotificationMapper, which is constructed with the group list.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.ParametersGenerator;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.NotificationDao;
import com.bralador.asq.database.dao.jdbc.mappers.NotificationGroupMapper;
import com.bralador.asq.database.dao.jdbc.mappers.NotificationMapper;
import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation of NotificationDao
 */
@Repository("notificationDao")
public class JdbcNotificationDao implements NotificationDao {

    private static final String INSERT_GROUP_SQL = "INSERT INTO asq_notification_groups " +
            "(id, created, team_notification) " +
            "VALUES (?, ?, ?)";

    private static final String INSERT_SQL = "INSERT INTO asq_notifications " +
            "(id, group_id, notification_type, notification_level, notification_text, " +
            "notification_message_details, active) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?)";

    private static final String UPDATE_SQL = "UPDATE asq_notifications " +
            "SET active = ? " +
            "WHERE id = ?";

    /**
     * The one placeholder is the notification type left untouched; setUpdatesInactive binds 1 to
     * it.
     */
    private static final String SET_INACTIVE_SQL = "UPDATE asq_notifications " +
            "SET active = false " +
            "WHERE notification_type !=? ";

    /**
     * Joining groups to their notifications, grouping by t2.active as well and keeping only true,
     * yields one row per group that has at least one active notification, ordered by group id.
     */
    private static final String SELECT_ACTIVE_GROUPS_SQL = "SELECT t1.* " +
            "FROM asq_notification_groups t1 " +
            "JOIN asq_notifications t2 " +
            "ON t1.id = t2.group_id " +
            "GROUP BY t1.id, t1.created, t1.team_notification, t2.active " +
            "HAVING t2.active = true " +
            "ORDER BY t1.id";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Prior to insert, sequence is fetched
     */
    @Override
    public Long insertNotificationGroup(NotificationGroup record) {
        // The group id is obtained first so it can be set on the record and used as group_id in
        // every notification row inserted below.
        Long newGroupId = databaseDao.nextSequenceId(SequenceEnum.NOTIFICATION_GROUP.getSequenceName());
        record.setGroupId(newGroupId);
        Object[] objects = {
                newGroupId,
                record.getCreated(),
                record.isTeamNotification()
        };
        jdbcTemplate.update(INSERT_GROUP_SQL, objects);

        // insert notifications
        for (Notification notification : record.getNotifications()) {
            Long newId = databaseDao.nextSequenceId(SequenceEnum.NOTIFICATION.getSequenceName());
            notification.setNotificationId(newId);

            Object[] innerObjects = {
                    newId,
                    newGroupId,
                    notification.getNotificationType(),
                    notification.getNotificationLevel(),
                    notification.getNotificationText(),
                    notification.getNotificationDetails(),
                    notification.getActive()
            };
            jdbcTemplate.update(INSERT_SQL, innerObjects);
        }
        return newGroupId;
    }

    @Override
    public void setInactive(Notification object) {
        // The flag is set on the entity before binding, so the object and the row both end up
        // inactive; an unknown id changes no row and raises no error.
        object.setActive(false);
        Object[] objects = {
                object.getActive(),
                object.getNotificationId()
        };
        jdbcTemplate.update(UPDATE_SQL, objects);
    }

    /**
     * Set all records inactive, except those of notification type 1
     */
    @Override
    public void setUpdatesInactive() {
        // Because the filter is notification_type != 1, rows whose notification_type is NULL do
        // not match in SQL and keep their current active value.
        jdbcTemplate.update(SET_INACTIVE_SQL, new Object[]{Integer.valueOf(1)});
    }

    /**
     * Retrieve list of NotificationGroup with only active Notification
     * (Non active ones are discarded)
     */
    @Override
    public List<NotificationGroup> getActiveNotificationGroups() {
        List<NotificationGroup> groups = jdbcTemplate.query(SELECT_ACTIVE_GROUPS_SQL, new NotificationGroupMapper());
        fillDetails(groups);
        return groups;
    }

    /**
     * Add details to groups
     */
    private void fillDetails(List<NotificationGroup> groups) {
        // Returning early avoids building an empty "IN ()" list, which is not valid SQL.
        if (groups.isEmpty()) {
            return;
        }
        // The placeholder text and the bound key values both come from this one generator built on
        // the group list, so they describe the same groups.
        ParametersGenerator<NotificationGroup> groupIds = new ParametersGenerator<>(groups);
        StringBuilder sql = new StringBuilder(64);
        sql.append("SELECT * FROM asq_notifications WHERE group_id IN (").append(groupIds.getQuestionMarks()).append(") ");
        sql.append("and active = true ");
        // Repeating active = true drops inactive notifications that belong to an active group; the
        // list returned by the query is not used, and the mapper was given the groups at
        // construction.
        jdbcTemplate.query(sql.toString(), groupIds.getPrimaryKeysAsArray(), new NotificationMapper(groups));
    }

}
