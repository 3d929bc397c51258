package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.ModelAnimalType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Custom mapper to be used when mapping results from models - animal types join query
 * 
 */
public class ModelAnimalTypeMapper implements RowMapper<ModelAnimalType> {

	@Override
	public ModelAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
		ModelAnimalType modelAnimalType = new ModelAnimalType();

		// Each row is one model and animal type pair. getLong turns NULL into 0.
		modelAnimalType.setModelId(rs.getLong("model_id"));
		modelAnimalType.setAnimalTypeId(rs.getLong("animal_type_id"));

		return modelAnimalType;
	}
}
