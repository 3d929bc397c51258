package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ConsumableAnimalType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the consumable_animal_type table into a ConsumableAnimalType object.
 * Subset of all its fields is returned (only IDs).
 * Works for all queries which include all fields from consumable_animal_type table.
 */
public class ConsumableAnimalTypeMapper implements RowMapper<ConsumableAnimalType> {

	/**
	 * Plain getLong gives 0 for SQL NULL in either ID, so 0 cannot be told apart from a missing
	 * value.
	 */
	public ConsumableAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
		ConsumableAnimalType ca = new ConsumableAnimalType();
		ca.setConsumableId(rs.getLong("consumable_id"));
		ca.setAnimalTypeId(rs.getLong("animal_type_id"));
		return ca;
	}
}
