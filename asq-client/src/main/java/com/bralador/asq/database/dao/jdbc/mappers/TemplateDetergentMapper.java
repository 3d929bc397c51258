/*
 * Maps a template detergent row into a TemplateDetergent: the detergent and application method,
 * consumption per cow and units, the usage months and type, dilution and delivery settings.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateDetergent;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateDetergentMapper implements RowMapper<TemplateDetergent> {

	@Override
	public TemplateDetergent mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateDetergent templateDetergent = new TemplateDetergent();

		templateDetergent.setId(SqlUtils.getLong(rs, "id"));
		templateDetergent.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		templateDetergent.setDetergentId(SqlUtils.getLong(rs, "detergent_id"));
		templateDetergent.setAppmethodId(SqlUtils.getLong(rs, "appmethod_id"));

		templateDetergent.setConsumptionPerCow(rs.getBigDecimal("consumption_per_cow"));
		templateDetergent.setUserMeasurementUnitId(SqlUtils.getLong(rs, "user_measurement_unit_id"));
		templateDetergent.setConsumableQuantity(rs.getBigDecimal("consumable_quantity"));

		// The position goes through SqlUtils, but the usage months and type code use getLong,
		// where a NULL becomes 0.
		templateDetergent.setOrdnum(SqlUtils.getLong(rs, "ordnum"));
		templateDetergent.setUsageStartMonth(rs.getLong("usage_start_month"));
		templateDetergent.setUsageEndMonth(rs.getLong("usage_end_month"));
		templateDetergent.setUsageTypeCode(rs.getLong("usage_type_code"));

		templateDetergent.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
		templateDetergent.setDilutionRateId(SqlUtils.getLong(rs, "dilution_rate_id"));
		// NULL flags read as false, and a NULL drum count reads as 0.
		templateDetergent.setFirstYearOnly(rs.getBoolean("first_year_only"));

		templateDetergent.setOverrideSchedule(rs.getBoolean("override_schedule"));
		templateDetergent.setDrumsDeliveredPerYear(rs.getInt("drums_delivered_per_year"));

		return templateDetergent;		
	}
}
