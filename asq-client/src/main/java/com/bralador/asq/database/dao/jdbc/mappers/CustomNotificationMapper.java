/*
 * Copies one row into a CustomNotification: its two ids, header and text, the active window and
 * the display flags.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.CustomNotification;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomNotificationMapper implements RowMapper<CustomNotification> {

    @Override
    public CustomNotification mapRow(ResultSet rs, int rowNum) throws SQLException {
        CustomNotification customNotification = new CustomNotification();
        customNotification.setId(SqlUtils.getLong(rs, "id"));
        customNotification.setCustomNotificationId(SqlUtils.getLong(rs, "custom_notification_id"));
        customNotification.setHeader(rs.getString("header"));
        customNotification.setText(rs.getString("text"));

        // activeFrom and activeTo are null when their column is NULL. activeFor reads NULL as 0,
        // so a stored zero cannot be told apart from a missing value.
        customNotification.setActiveFrom(rs.getDate("active_from"));
        customNotification.setActiveTo(rs.getDate("active_to"));
        customNotification.setActiveFor(rs.getInt("active_for"));

        // All three flags read SQL NULL as false.
        customNotification.setHideable(rs.getBoolean("hideable"));
        customNotification.setOneLogInFlag(rs.getBoolean("one_log_in_flag"));
        customNotification.setActive(rs.getBoolean("active"));

        return customNotification;
    }
}
