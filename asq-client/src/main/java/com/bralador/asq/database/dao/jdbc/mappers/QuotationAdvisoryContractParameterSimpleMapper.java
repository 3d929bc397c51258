/*
 * Maps one advisory contract parameter row into a new QuotationAdvisoryContractParameter, copying
 * each column to its setter with no parent lookup, translation or related objects.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationAdvisoryContractParameterSimpleMapper implements RowMapper<QuotationAdvisoryContractParameter> {

    @Override
    public QuotationAdvisoryContractParameter mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationAdvisoryContractParameter advisoryContractParameter = new QuotationAdvisoryContractParameter();

        advisoryContractParameter.setQuotationId(SqlUtils.getLong(rs, "QUOTATION_ID"));
        // getBigDecimal and getDate return null for SQL NULL, so the cost, distance, time, fee and
        // date fields may be null on the result.
        advisoryContractParameter.setTravelCostDistance(rs.getBigDecimal("TRAVEL_COST_DISTANCE"));
        advisoryContractParameter.setDistance(rs.getBigDecimal("DISTANCE"));
        advisoryContractParameter.setTravelCostTime(rs.getBigDecimal("TRAVEL_COST_TIME"));
        advisoryContractParameter.setTravelTime(rs.getBigDecimal("TRAVEL_TIME"));
        advisoryContractParameter.setFixedVisitFee(rs.getBigDecimal("FIXED_VISIT_FEE"));
        // getInt and getBoolean return 0 and false for SQL NULL. As a result, a missing visit
        // count or summary flag can't be told apart from a stored 0 or false.
        advisoryContractParameter.setAdvisoryServiceVisit(rs.getInt("ADVISORY_SERVICE_VISIT"));
        advisoryContractParameter.setAdvisoryServiceStartDate(rs.getDate("ADVISORY_SERVICE_START_DATE"));
        advisoryContractParameter.setAdvisoryServiceEndDate(rs.getDate("ADVISORY_SERVICE_END_DATE"));
        advisoryContractParameter.setIncludeInSummary(rs.getBoolean("INCLUDE_IN_SUMMARY"));

        return advisoryContractParameter;
    }
}
