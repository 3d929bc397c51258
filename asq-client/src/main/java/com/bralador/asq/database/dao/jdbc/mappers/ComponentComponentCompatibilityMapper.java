package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ComponentComponentCompatibility;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the component_component_compatibility table into a ComponentComponentCompatibility object.
 * Subset of all its fields is returned (only IDs).
 * Works for all queries which include all fields from component_component_compatibility table.
 */
public class ComponentComponentCompatibilityMapper implements RowMapper<ComponentComponentCompatibility> {

	/**
	 * Both keys come from the same row. The two column labels differ only in their _1 and _2
	 * suffix, so swapping them reverses the pair.
	 */
	public ComponentComponentCompatibility mapRow(ResultSet rs, int rowNum) throws SQLException {
		ComponentComponentCompatibility l = new ComponentComponentCompatibility();
		l.setComponentCompatibilityKeyId1(SqlUtils.getLong(rs, "component_compatibility_key_id_1"));
		l.setComponentCompatibilityKeyId2(SqlUtils.getLong(rs, "component_compatibility_key_id_2"));
		return l;
	}
}
