/*
 * Maps one discount and interest row into a new SnapshotDiscountsInterest through Spring's
 * RowMapper contract. The type goes through the SqlUtils getInt helper. Rates and the fixed
 * discount stay BigDecimal, so NULL stays null. The two flags read NULL as false.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotDiscountsInterest;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotDiscountsInterestMapper implements RowMapper<SnapshotDiscountsInterest> {

    @Override
    public SnapshotDiscountsInterest mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotDiscountsInterest snapshotDiscountsInterest = new SnapshotDiscountsInterest();
        snapshotDiscountsInterest.setId(getLong(rs, "id"));
        snapshotDiscountsInterest.setSnapshotId(getLong(rs, "snapshot_id"));
        // discount_interest_type uses the SqlUtils helper rather than rs.getInt.
        snapshotDiscountsInterest.setDiscountInterestType(getInt(rs, "discount_interest_type"));
        snapshotDiscountsInterest.setShowDiscount(rs.getBoolean("show_discount"));
        // discount and interest are read as BigDecimal so that percentage or amount precision from
        // the database is kept.
        snapshotDiscountsInterest.setDiscount(rs.getBigDecimal("discount"));
        snapshotDiscountsInterest.setInterest(rs.getBigDecimal("interest"));
        snapshotDiscountsInterest.setDealerFlag(rs.getBoolean("dealer_flag"));
        snapshotDiscountsInterest.setFixedDiscount(rs.getBigDecimal("fixed_discount"));
        return snapshotDiscountsInterest;
    }
}
