package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ComponentAnimalType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the component_animal_type table into a ComponentAnimalType object.
 * Subset of all its fields is returned (only IDs).
 * Works for all queries which include all fields from component_animal_type table.
 */
public class ComponentAnimalTypeMapper implements RowMapper<ComponentAnimalType> {

	/**
	 * Plain getLong returns 0 for SQL NULL, so a missing ID shows up as 0, not null.
	 */
	public ComponentAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
		ComponentAnimalType ca = new ComponentAnimalType();
		ca.setComponentId(rs.getLong("component_id"));
		ca.setAnimalTypeId(rs.getLong("animal_type_id"));
		return ca;
	}
}
