/*
 * Builds a Template per result row, copying each column into the matching setter. A Spring
 * JdbcTemplate calls mapRow once for each row. The id columns go through SqlUtils helpers, while
 * the text and flag columns use the plain ResultSet getters.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Template;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a full row of the templates table.
 */
public class TemplateMapper implements RowMapper<Template> {

	@Override
	public Template mapRow(ResultSet rs, int rowNum) throws SQLException {
		Template template = new Template();
		// The template and system ids are read as longs through SqlUtils rather than rs.getLong.
		template.setId(SqlUtils.getLong(rs, "id"));
		template.setSystemId(SqlUtils.getLong(rs, "system_id"));
		template.setTemplateName(rs.getString("template_name"));
		template.setTemplateDescription(rs.getString("template_description"));
		template.setTemplateComments(rs.getString("template_comments"));
		// Both template flags use ResultSet.getBoolean, so a NULL column reads as false rather
		// than unknown.
		template.setCountryTemplate(rs.getBoolean("country_template"));
		template.setTechnicianTemplate(rs.getBoolean("technician_template"));
		// Owner and object ids are read as ints through SqlUtils.getInt, unlike the long ids
		// above, so the entity's setters must accept that type.
		template.setOwnerId(SqlUtils.getInt(rs, "owner_id"));
		template.setObjectId(SqlUtils.getInt(rs, "object_id"));
		return template;
	}

}
