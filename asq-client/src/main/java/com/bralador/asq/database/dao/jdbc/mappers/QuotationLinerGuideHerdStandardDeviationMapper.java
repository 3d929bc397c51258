/*
 * Maps one row to a QuotationLinerGuideHerdStandardDeviation, copying the record id, the quotation
 * id, the length and width values and the import timestamp straight from the columns.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationLinerGuideHerdStandardDeviation;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationLinerGuideHerdStandardDeviationMapper
        implements RowMapper<QuotationLinerGuideHerdStandardDeviation> {

    @Override
    public QuotationLinerGuideHerdStandardDeviation mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationLinerGuideHerdStandardDeviation quotationLinerGuideData = new QuotationLinerGuideHerdStandardDeviation();

        quotationLinerGuideData.setId(SqlUtils.getLong(rs, "id"));
        quotationLinerGuideData.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        // getBigDecimal and getTimestamp return null for SQL NULL, so length, width and the
        // timestamp may be null on the result.
        quotationLinerGuideData.setLength(rs.getBigDecimal("length"));
        quotationLinerGuideData.setWidth(rs.getBigDecimal("width"));
        quotationLinerGuideData.setImportedTimestamp(rs.getTimestamp("imported_timestamp"));

        return quotationLinerGuideData;
    }
}
