/*
 * Turns one row of a sync queue query into a SyncQueueItem holding the changed entity's id, its
 * type code and the change time; Spring's JDBC template calls it once per row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.SyncQueueItem;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SyncQueueItemMapper implements RowMapper<SyncQueueItem> {

	@Override
	public SyncQueueItem mapRow(ResultSet rs, int i) throws SQLException {
		SyncQueueItem item = new SyncQueueItem();

		item.setEntityId(SqlUtils.getLong(rs, "entity_id"));
		// getInt turns a SQL NULL type code into 0, while getTimestamp below yields null for a
		// NULL time.
		item.setEntityType(rs.getInt("entity_type"));
		item.setChangeTimestamp(rs.getTimestamp("change_timestamp"));

		return item;
	}
}
