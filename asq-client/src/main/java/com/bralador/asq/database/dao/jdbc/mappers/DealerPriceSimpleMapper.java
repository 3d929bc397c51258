package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Price;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Mapper for dealer price from price table
 */
public class DealerPriceSimpleMapper implements RowMapper<Price> {

    /**
     * {@inheritDoc}
     */
    @Override
    public Price mapRow(ResultSet rs, int rowNum) throws SQLException {
        // All price columns carry the price_ prefix, except integration_id.
        Price rec = new Price();

        rec.setEntityId(SqlUtils.getLong(rs, "price_entity_id"));
        rec.setEntityTypeId(SqlUtils.getLong(rs, "price_entity_type_id"));
        rec.setPriceValue(rs.getBigDecimal("price_value"));
        rec.setCurrencyId(SqlUtils.getLong(rs, "price_currency_id"));
        rec.setVersion(SqlUtils.getInt(rs, "price_version"));
        rec.setIntegrationId(rs.getString("integration_id"));
        // Start and end timestamps are null when the columns are NULL. Only getBoolean below turns
        // NULL into false.
        rec.setStartDate(rs.getTimestamp("price_start_date"));
        rec.setEndDate(rs.getTimestamp("price_end_date"));
        rec.setStatusId(SqlUtils.getLong(rs, "price_status_id"));
        rec.setHidden(rs.getBoolean("price_hidden"));

        return rec;
    }
}
