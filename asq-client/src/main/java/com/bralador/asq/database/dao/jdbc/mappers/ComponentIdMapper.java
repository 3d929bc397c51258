/*
 * Maps a result row to a Component with only its component id set.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Component;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Fills only the id, for queries that need just component ids.
 */
public class ComponentIdMapper implements RowMapper<Component> {

	@Override
	public Component mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Every other field keeps the default the Component constructor gives it.
		Component component = new Component();
		// The query must select a column named component_id.
		component.setComponentId(SqlUtils.getLong(rs, "component_id"));
		return component;
	}

}
