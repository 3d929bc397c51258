/*
 * Copies one quotation-SFC row into a standalone QuotationSfc with ids and request fields only.
 * There is no parent lookup and no Sfc or grouping object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationSfc;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationSfcSimpleMapper implements RowMapper<QuotationSfc> {

    @Override
    public QuotationSfc mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationSfc quotationSfc = new QuotationSfc();
        quotationSfc.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        quotationSfc.setSfcId(SqlUtils.getLong(rs, "sfc_id"));
        quotationSfc.setGroupId(SqlUtils.getLong(rs, "group_id"));
        // For SQL NULL, the interval, max interval and asset ordnum become 0 and
        // requested_one_time becomes false, the same as stored zeros or false.
        quotationSfc.setRequestedServiceInterval(rs.getInt("requested_service_interval"));
        quotationSfc.setFrequencyUnitId(SqlUtils.getLong(rs, "frequency_unit_id"));
        quotationSfc.setRequestedOneTime(rs.getBoolean("requested_one_time"));
        quotationSfc.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
        quotationSfc.setAssetOrdnum(rs.getInt("asset_ordnum"));
        return quotationSfc;
    }
}
