/*
 * Maps a row linking a template to a group into a TemplateGroup carrying public notes and a flag
 * for forcing the requested interval.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateGroup;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateGroupMapper implements RowMapper<TemplateGroup> {

	@Override
	public TemplateGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateGroup templateGroup = new TemplateGroup();

		templateGroup.setId(SqlUtils.getLong(rs, "id"));
		templateGroup.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		templateGroup.setGroupId(SqlUtils.getLong(rs, "group_id"));
		templateGroup.setPublicNotes(rs.getString("public_notes"));
		templateGroup.setForceRequestedInterval(rs.getBoolean("force_requested_interval"));

		return templateGroup;
	}
}
