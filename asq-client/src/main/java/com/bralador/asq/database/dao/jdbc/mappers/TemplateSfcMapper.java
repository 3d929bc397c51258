/*
 * Maps one row of the template SFC query onto a TemplateSfc. The template, SFC, group and
 * frequency-unit ids are copied through SqlUtils, and the remaining scheduling and part fields
 * come straight from the row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateSfc;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateSfcMapper implements RowMapper<TemplateSfc> {

	@Override
	public TemplateSfc mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		TemplateSfc templateAsset = new TemplateSfc();
		
		templateAsset.setId(SqlUtils.getLong(rs, "id"));
		templateAsset.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		templateAsset.setSfcId(SqlUtils.getLong(rs, "sfc_id"));
		templateAsset.setGroupId(SqlUtils.getLong(rs, "group_id"));
		// The int columns here use rs.getInt, so a SQL NULL becomes 0 and cannot be told apart
		// from a stored zero; the two boolean columns likewise turn NULL into false.
		templateAsset.setAssetOrdnum(rs.getInt("asset_ordnum"));
		templateAsset.setRequestedServiceInterval(rs.getInt("requested_service_interval"));
		// The fixed schedule is copied as raw text without parsing; a SQL NULL arrives as null.
		templateAsset.setRequestedFixedSchedule(rs.getString("requested_fixed_schedule"));
		templateAsset.setFrequencyUnitId(SqlUtils.getLong(rs, "frequency_unit_id"));
		templateAsset.setPartId(rs.getInt("part_id"));
		templateAsset.setComponentId(rs.getInt("component_id"));
		templateAsset.setServiceTaskId(rs.getInt("service_task_id"));
		templateAsset.setRequestedOneTime(rs.getBoolean("requested_one_time"));
		templateAsset.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
		templateAsset.setRequestedOptional(rs.getBoolean("requested_optional"));
		
		return templateAsset;
	}

}
