/*
 * Maps a notification group row, passing its created timestamp to the NotificationGroup
 * constructor and then setting its id and team flag.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.jdbc.core.RowMapper;

public class NotificationGroupMapper implements RowMapper<NotificationGroup> {

	@Override
	public NotificationGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
		// getTimestamp yields null for an SQL NULL created value, and that null is passed straight
		// into the constructor.
		Timestamp created = rs.getTimestamp("created");
		NotificationGroup group = new NotificationGroup(created);

		group.setGroupId(SqlUtils.getLong(rs, "id"));
		group.setTeamNotification(rs.getBoolean("team_notification"));

		return group;
	}

}
