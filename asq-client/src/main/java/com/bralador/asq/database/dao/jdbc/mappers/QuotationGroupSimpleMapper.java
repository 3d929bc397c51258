/*
 * Maps a quotation group join row to a standalone QuotationGroup holding the parent quotation id
 * and grouping id rather than resolved objects. It also copies the notes, sums, interval flag and
 * update timestamp, with no parent lookup or translation.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationGroup;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationGroupSimpleMapper implements RowMapper<QuotationGroup> {

    @Override
    public QuotationGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationGroup quo2gro = new QuotationGroup();

        quo2gro.setQuo2groQuotationId(SqlUtils.getLong(rs, "quo2gro_parent_quotation_id"));
        quo2gro.setQuo2groGroupingId(SqlUtils.getLong(rs, "quo2gro_grouping_id"));
        quo2gro.setQuo2groNotes(rs.getString("quo2gro_notes"));
        quo2gro.setPersonalNotes(rs.getString("personal_notes"));
        quo2gro.setUpdated(rs.getTimestamp("quo2gro_updated"));
        quo2gro.setQuo2groPartSum(rs.getBigDecimal("quo2gro_part_sum"));
        quo2gro.setQuo2groConsumableSum(rs.getBigDecimal("quo2gro_consumable_sum"));
        quo2gro.setQuo2groDigitalServicesSum(rs.getBigDecimal("quo2gro_digital_services_sum"));
        // getBoolean returns false for SQL NULL, so a missing flag reads as not forced.
        quo2gro.setForceRequestedInterval(rs.getBoolean("force_requested_interval"));

        return quo2gro;
    }
}
