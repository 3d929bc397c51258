package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ComponentCompatibilityKey;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the component_compatibility_key table into a ComponentCompatibilityKey object.
 * Subset of all its fields is returned (only IDs).
 * Works for all queries which include all fields from component_compatibility_key table.
 */
public class ComponentCompatibilityKeyMapper implements RowMapper<ComponentCompatibilityKey> {

	/**
	 * Columns are the unprefixed id, component_id and group_id, so joins that select them must not
	 * bring in another table's id under the same label.
	 */
	public ComponentCompatibilityKey mapRow(ResultSet rs, int rowNum) throws SQLException {
		ComponentCompatibilityKey l = new ComponentCompatibilityKey();
		l.setId(SqlUtils.getLong(rs, "id"));
		l.setComponentId(SqlUtils.getLong(rs, "component_id"));
		l.setGroupId(SqlUtils.getLong(rs, "group_id"));
		return l;
	}
}
