/*
 * Turns one row of a visit query into a Visit entity, copying each column into the matching setter
 * with no lookups or derived values. As a Spring RowMapper, mapRow is called once per row of the
 * result and each returned Visit is collected by the caller.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Trimmed down version of MaintenanceVisitMapper
 * 
 */
public class MaintenanceVisitSimpleMapper implements RowMapper<Visit> {

	@Override
	public Visit mapRow(ResultSet rs, int rowNum) throws SQLException {

		Visit visit = new Visit();

		visit.setId(SqlUtils.getLong(rs, "visit_id"));
		visit.setVisitParentQuotationId(SqlUtils.getLong(rs, "visit_parent_quotation_id"));
		visit.setVisitTypeId(SqlUtils.getLong(rs, "visit_type_id"));
		// Boolean and int columns read straight from the ResultSet come back as false or 0 when
		// the column is SQL NULL, so a missing value here cannot be told apart from a real false
		// or zero. The id and hour columns go through SqlUtils into boxed values instead.
		visit.setVisitCompleted(rs.getBoolean("visit_completed"));
		visit.setVisitCompletedFrequency(rs.getInt("visit_completed_frequency"));
		visit.setVisitDate(rs.getDate("visit_date"));
		visit.setActualServiceDate(rs.getDate("actual_service_date"));
		visit.setVisitLaborTime(rs.getBigDecimal("visit_labor_time"));
		visit.setAssetOrdnum(SqlUtils.getInt(rs, "asset_ordnum"));
		visit.setSubsystemId(rs.getInt("subsystem_id"));
		visit.setReducedTest(rs.getBoolean("reduced_test"));
		visit.setReducedTestDate(rs.getDate("reduced_test_date"));

		visit.setFullTest(rs.getBoolean("full_test"));
		visit.setFullTestDate(rs.getDate("full_test_date"));

		visit.setActualPumpRunningHours(SqlUtils.getInt(rs, "actual_pump_running_hours"));
		visit.setActualCompressorRunningHours(SqlUtils.getInt(rs, "actual_compressor_running_hours"));
		visit.setNotes(rs.getString("notes"));
		visit.setDowntime(rs.getBoolean("downtime"));
		visit.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
		return visit;
	}
}
