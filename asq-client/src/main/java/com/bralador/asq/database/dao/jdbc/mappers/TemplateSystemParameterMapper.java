/*
 * Builds a TemplateSystemParameter from one row by copying the template link, the system style,
 * type and model ids, the public notes and the labour type.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateSystemParameter;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateSystemParameterMapper implements RowMapper<TemplateSystemParameter> {

	@Override
	public TemplateSystemParameter mapRow(ResultSet rs, int rowNum) throws SQLException {

		TemplateSystemParameter templateSystemParameter = new TemplateSystemParameter();

		templateSystemParameter.setId(SqlUtils.getLong(rs, "id"));
		templateSystemParameter.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		// Style, type and model come from columns prefixed with system_, so a query feeding this
		// mapper must alias them under exactly those labels.
		templateSystemParameter.setStyleId(SqlUtils.getLong(rs, "system_style_id"));
		templateSystemParameter.setTypeId(SqlUtils.getLong(rs, "system_type_id"));
		templateSystemParameter.setModelId(SqlUtils.getLong(rs, "system_model_id"));
		templateSystemParameter.setPublicNotes(rs.getString("public_notes"));
		// rs.getInt reports SQL NULL as 0, so a missing labour type reads as 0.
		templateSystemParameter.setLaborType(rs.getInt("labor_type"));

		return templateSystemParameter;
	}

}
