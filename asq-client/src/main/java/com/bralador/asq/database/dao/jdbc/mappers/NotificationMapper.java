/*
 * Turns each notification row into a Notification and attaches it to its parent NotificationGroup,
 * which it finds by binary search in a group list the caller hands in. A row whose group_id is
 * absent, zero or not in that list maps to null and is attached to nothing. The list must be
 * sorted ascending by group id. The group found is changed in place, so the caller's groups gather
 * their notifications while the query runs.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Notification;
import com.bralador.asq.database.entities.NotificationGroup;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class NotificationMapper implements RowMapper<Notification> {
	

	/**
	 * The list is shared with the caller, and matching groups gain notifications through
	 * addNotification.
	 */
	private final List<NotificationGroup> parents;
	

	public NotificationMapper(List<NotificationGroup> cache) {
		this.parents = cache;		
	}

	@Override
	public Notification mapRow(ResultSet rs, int rowNum) throws SQLException {						
		Long parentGroupId = SqlUtils.getLong(rs, "group_id");
		if(parentGroupId == null || parentGroupId==0) {
			return null;
		}
		NotificationGroup seek = new NotificationGroup();
		seek.setGroupId(parentGroupId);
		// A null group id on either side compares as equal. Example: with groups sorted as ids 3,
		// 7, 12, a group_id of 7 gives index 1, and 5 gives -2, so that row yields null.
		int bi = Collections.binarySearch(parents, seek,  (o1, o2) -> {
    		if(o1 == null || o2 == null || o1.getGroupId() == null || o2.getGroupId() == null) {
    			return 0;
    		}
			return o1.getGroupId().compareTo(o2.getGroupId());
		});
		if(bi < 0) {
			return null;
		}
		NotificationGroup parent = parents.get(bi);
		Notification param = new Notification();
		param.setNotificationId(SqlUtils.getLong(rs, "id"));
        param.setNotificationType(rs.getInt("notification_type"));
        param.setNotificationLevel(rs.getInt("notification_level"));
        param.setNotificationText(rs.getString("notification_text"));
        param.setNotificationDetails(rs.getString("notification_message_details"));
        param.setActive(rs.getBoolean("active"));
        // This call is what links the row to its cached group; the returned object is the same
        // instance now held by that group.
        parent.addNotification(param);
        return param;
	} 

}
