/*
 * Maps one template's advisory contract cost parameters (travel distance and time with their unit
 * costs, a fixed visit fee and the visit count) into a TemplateAdvisoryContractParameter.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateAdvisoryContractParameter;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateAdvisoryContractParameterMapper implements RowMapper<TemplateAdvisoryContractParameter> {

	@Override
	public TemplateAdvisoryContractParameter mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateAdvisoryContractParameter advisoryContractParameter = new TemplateAdvisoryContractParameter();

		// JDBC matches column labels without regard to case, so these upper-case names fit
		// lower-case columns too.
		advisoryContractParameter.setId(SqlUtils.getLong(rs, "ID"));
		advisoryContractParameter.setTemplateId(SqlUtils.getLong(rs, "TEMPLATE_ID"));

		// Each cost and amount is a BigDecimal that is null when the column is NULL, so a cost may
		// be missing rather than zero.
		advisoryContractParameter.setTravelCostDistance(rs.getBigDecimal("TRAVEL_COST_DISTANCE"));
		advisoryContractParameter.setDistance(rs.getBigDecimal("DISTANCE"));

		advisoryContractParameter.setTravelCostTime(rs.getBigDecimal("TRAVEL_COST_TIME"));
		advisoryContractParameter.setTravelTime(rs.getBigDecimal("TRAVEL_TIME"));

		advisoryContractParameter.setFixedVisitFee(rs.getBigDecimal("FIXED_VISIT_FEE"));

		// getInt returns 0 for a NULL visit count.
		advisoryContractParameter.setAdvisoryServiceVisit(rs.getInt("ADVISORY_SERVICE_VISIT"));

		return advisoryContractParameter;
	}
}
