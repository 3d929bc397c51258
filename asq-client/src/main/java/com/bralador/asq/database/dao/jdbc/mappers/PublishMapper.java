/*
 * Maps a publish status row to a Publish record: its name, the record and last-call timestamps,
 * the update count and whether an update is available.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Publish;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class PublishMapper implements RowMapper<Publish> {

	@Override
	public Publish mapRow(final ResultSet rs, final int rowNum) throws SQLException {
		final Publish record = new Publish();
	    record.setName(rs.getString("name"));
	    record.setTs(rs.getTimestamp("ts"));
	    record.setLastCall(rs.getTimestamp("last_call"));
	    // SQL NULL reads as 0 for the count and as false for the flag.
	    record.setNumberUpdates(rs.getInt("number_updates"));
	    record.setUpdateAvailable(rs.getBoolean("update_available"));
	    return record;	
	}

}
