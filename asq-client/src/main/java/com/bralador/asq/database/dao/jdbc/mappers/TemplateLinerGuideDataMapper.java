/*
 * Maps one liner guide parameter value stored for a template into a TemplateLinerGuideData; the
 * row holds integer, boolean and timestamp slots side by side.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateLinerGuideData;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateLinerGuideDataMapper implements RowMapper<TemplateLinerGuideData> {

	@Override
	public TemplateLinerGuideData mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateLinerGuideData templateLinerGuideData = new TemplateLinerGuideData();

		templateLinerGuideData.setId(SqlUtils.getLong(rs, "id"));
		templateLinerGuideData.setTemplateId(SqlUtils.getLong(rs, "template_id"));

		templateLinerGuideData.setLinerGuideParameterId(SqlUtils.getLong(rs, "liner_guide_parameter_id"));

		// All three slots are always read whatever the parameter's kind; an empty slot gives 0,
		// false or null from the JDBC getters.
		templateLinerGuideData.setValueInteger(rs.getInt("value_integer"));
		templateLinerGuideData.setValueBoolean(rs.getBoolean("value_boolean"));
		templateLinerGuideData.setValueTimestamp(rs.getTimestamp("value_timestamp"));

		return templateLinerGuideData;
	}
}
