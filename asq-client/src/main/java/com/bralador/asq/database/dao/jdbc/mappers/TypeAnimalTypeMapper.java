/*
 * Maps one row that links a type to an animal type into a TypeAnimalType.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TypeAnimalType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TypeAnimalTypeMapper implements RowMapper<TypeAnimalType>{

	@Override
	public TypeAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
		TypeAnimalType typeAnimalType = new TypeAnimalType();
		// rs.getLong is used rather than SqlUtils, so a SQL NULL id arrives as 0.
		typeAnimalType.setTypeId(rs.getLong("type_id"));
		typeAnimalType.setAnimalTypeId(rs.getLong("animal_type_id"));
		return typeAnimalType;
	}

}
