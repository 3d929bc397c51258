/*
 * Maps one row to a MaintenanceVisitTypeLabourTime holding a quotation id, a visit type id and the
 * labour time for that pair, with no lookups.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MaintenanceVisitTypeLabourTimeSimpleMapper implements RowMapper<MaintenanceVisitTypeLabourTime> {

	@Override
	public MaintenanceVisitTypeLabourTime mapRow(ResultSet rs, int rowNum) throws SQLException {
		MaintenanceVisitTypeLabourTime maintenanceVisitTypeLabourTime = new MaintenanceVisitTypeLabourTime();

		maintenanceVisitTypeLabourTime.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
		maintenanceVisitTypeLabourTime.setVisitTypeId(SqlUtils.getLong(rs, "visit_type_id"));
		// getBigDecimal keeps the stored scale of the labour time and yields null for SQL NULL,
		// unlike the primitive getters.
		maintenanceVisitTypeLabourTime.setVisitTypeLaborTime(rs.getBigDecimal("visit_type_labor_time"));

		return maintenanceVisitTypeLabourTime;
	}
}
