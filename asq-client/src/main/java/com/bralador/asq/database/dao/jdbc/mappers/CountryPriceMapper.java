/*
 * Turns one result-set row into a Price from the price_-prefixed columns plus the plain id column,
 * and builds a new object on each call.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Price;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CountryPriceMapper implements RowMapper<Price> {

    @Override
    public Price mapRow(ResultSet rs, int rowNum) throws SQLException {
        Price record = new Price();
        record.setId(SqlUtils.getLong(rs, "id"));
        record.setEntityId(SqlUtils.getLong(rs, "price_entity_id"));
        record.setEntityTypeId(SqlUtils.getLong(rs, "price_entity_type_id"));
        // The price value and both dates stay null when their columns are SQL NULL, while the
        // version and hidden flag below read NULL as 0 and false.
        record.setPriceValue(rs.getBigDecimal("price_value"));
        record.setCurrencyId(SqlUtils.getLong(rs, "price_currency_id"));
        record.setStartDate(rs.getTimestamp("price_start_date"));
        record.setEndDate(rs.getTimestamp("price_end_date"));
        record.setVersion(rs.getInt("price_version"));
        record.setStatusId(SqlUtils.getLong(rs, "price_status_id"));
        record.setHidden(rs.getBoolean("price_hidden"));
        return record;
    }
}
