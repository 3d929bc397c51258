/*
 * Uses the same column mapping as QuotationLinerGuideMapper but without the LinerGuideParameter
 * object. Only the parameter id links each value to its parameter, and no translation lookup is
 * needed.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationLinerGuideData;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationLinerGuideSimpleMapper implements RowMapper<QuotationLinerGuideData> {

    @Override
    public QuotationLinerGuideData mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationLinerGuideData quotationLinerGuideData = new QuotationLinerGuideData();

        quotationLinerGuideData.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        quotationLinerGuideData.setLinerGuideParameterId(SqlUtils.getLong(rs, "liner_guide_parameter_id"));
        // A NULL value_integer or value_boolean becomes 0 or false here.
        quotationLinerGuideData.setValueInteger(rs.getInt("value_integer"));
        quotationLinerGuideData.setValueBoolean(rs.getBoolean("value_boolean"));
        quotationLinerGuideData.setValueTimestamp(rs.getTimestamp("value_timestamp"));

        return quotationLinerGuideData;
    }
}
