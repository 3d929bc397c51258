/*
 * Maps a row linking a template to an animal type into a TemplateAnimalType of three ids.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateAnimalType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateAnimalTypeMapper implements RowMapper<TemplateAnimalType> {

	@Override
	public TemplateAnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateAnimalType templateAnimalType = new TemplateAnimalType();

		templateAnimalType.setId(SqlUtils.getLong(rs, "id"));
		templateAnimalType.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		templateAnimalType.setAnimalTypeId(SqlUtils.getLong(rs, "animal_type_id"));

		return templateAnimalType;
	}

}
