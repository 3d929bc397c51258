package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ComponentModelCompatibility;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the component_model_compatibility table into a ComponentModelCompatibility object.
 * Subset of all its fields is returned (only IDs).
 * Works for all queries which include all fields from component_model_compatibility table.
 */
public class ComponentModelCompatibilityMapper implements RowMapper<ComponentModelCompatibility> {

	/**
	 * Plain getBoolean makes a NULL default_for_model read as false.
	 */
	public ComponentModelCompatibility mapRow(ResultSet rs, int rowNum) throws SQLException {
		ComponentModelCompatibility l = new ComponentModelCompatibility();
		l.setComponentCompatibilityKeyId(SqlUtils.getLong(rs, "component_compatibility_key_id"));
		l.setModelId(SqlUtils.getLong(rs, "model_id"));
		l.setDefaultForModel(rs.getBoolean("default_for_model"));
		return l;
	}
}
