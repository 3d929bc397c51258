package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Mapper for tdiscount_interest table
 */
public class DiscountInterestSimpleMapper implements RowMapper<DiscountInterest> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DiscountInterest mapRow(ResultSet rs, int rowNum) throws SQLException {
        // A standalone record that keeps quotationId itself instead of being attached to a parent
        // quotation.
        DiscountInterest discountInterest = new DiscountInterest();

        discountInterest.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        discountInterest.setDiscountInterestType(SqlUtils.getInt(rs, "discount_interest_type"));
        // getBoolean maps SQL NULL to false for both flags. The BigDecimal values stay null.
        discountInterest.setShowDiscount(rs.getBoolean("show_discount"));
        discountInterest.setDiscount(rs.getBigDecimal("discount"));
        discountInterest.setInterest(rs.getBigDecimal("interest"));
        discountInterest.setDealerFlag(rs.getBoolean("dealer_flag"));
        discountInterest.setFixedDiscount(rs.getBigDecimal("fixed_discount"));

        return discountInterest;
    }
}
