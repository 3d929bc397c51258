/*
 * Maps one row of the advisory contract parameter query into a new
 * SnapshotAdvisoryContractParameter for Spring's JdbcTemplate. Costs, distance and time are kept
 * as BigDecimal, so NULL stays null. The visit count and summary flag use primitive getters, so
 * they fall back to 0 and false.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotAdvisoryContractParameterMapper implements RowMapper<SnapshotAdvisoryContractParameter> {

    @Override
    public SnapshotAdvisoryContractParameter mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotAdvisoryContractParameter advisoryContractParameter = new SnapshotAdvisoryContractParameter();
        // Column labels are upper case here but lower case in the sibling mappers, which works
        // because JDBC matches column labels case-insensitively.
        advisoryContractParameter.setId(getLong(rs, "ID"));
        advisoryContractParameter.setSnapshotId(getLong(rs, "SNAPSHOT_ID"));
        advisoryContractParameter.setTravelCostDistance(rs.getBigDecimal("TRAVEL_COST_DISTANCE"));
        advisoryContractParameter.setDistance(rs.getBigDecimal("DISTANCE"));
        advisoryContractParameter.setTravelCostTime(rs.getBigDecimal("TRAVEL_COST_TIME"));
        advisoryContractParameter.setTravelTime(rs.getBigDecimal("TRAVEL_TIME"));
        advisoryContractParameter.setFixedVisitFee(rs.getBigDecimal("FIXED_VISIT_FEE"));
        // rs.getInt turns a NULL visit count into 0.
        advisoryContractParameter.setAdvisoryServiceVisit(rs.getInt("ADVISORY_SERVICE_VISIT"));
        // Both service dates come back as java.sql.Date, or null when the column is NULL.
        advisoryContractParameter.setAdvisoryServiceStartDate(rs.getDate("ADVISORY_SERVICE_START_DATE"));
        advisoryContractParameter.setAdvisoryServiceEndDate(rs.getDate("ADVISORY_SERVICE_END_DATE"));
        advisoryContractParameter.setIncludeInSummary(rs.getBoolean("INCLUDE_IN_SUMMARY"));
        return advisoryContractParameter;
    }
}
