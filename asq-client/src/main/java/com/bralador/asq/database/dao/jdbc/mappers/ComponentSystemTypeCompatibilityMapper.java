package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ComponentSystemTypeCompatibility;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the component_system_type_compatibility table into a ComponentSystemTypeCompatibility object.
 * Subset of all its fields is returned (only IDs).
 * Works for all queries which include all fields from component_system_type_compatibility table.
 */
public class ComponentSystemTypeCompatibilityMapper implements RowMapper<ComponentSystemTypeCompatibility> {

	/**
	 * Only the key ID and system type ID are mapped. Both are read through SqlUtils, so the row
	 * must carry exactly these labels.
	 */
	public ComponentSystemTypeCompatibility mapRow(ResultSet rs, int rowNum) throws SQLException {
		ComponentSystemTypeCompatibility l = new ComponentSystemTypeCompatibility();
		l.setComponentCompatibilityKeyId(SqlUtils.getLong(rs, "component_compatibility_key_id"));
		l.setSystemTypeId(SqlUtils.getLong(rs, "system_type_id"));
		return l;
	}
}
