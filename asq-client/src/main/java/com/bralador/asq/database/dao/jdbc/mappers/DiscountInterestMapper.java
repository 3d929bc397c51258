package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.entities.DiscountInterest;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Attaches each discount row to its parent quotation from the given list instead of returning a
 * standalone record.
 */
public class DiscountInterestMapper implements RowMapper<DiscountInterest> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiscountInterestMapper.class);

    private final List<Quotation> parents;

    /**
     * The list is kept by reference. binarySearch needs it sorted by GenericSyncEntityComparator,
     * or lookups give undefined results.
     */
    public DiscountInterestMapper(List<Quotation> cache) {
        this.parents = cache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DiscountInterest mapRow(ResultSet rs, int rowNum) throws SQLException {
        Long quotationId = SqlUtils.getLong(rs, "quotation_id");
        // A row with no quotation id, or with id 0, is skipped.
        if (quotationId == null || quotationId == 0) {
            return null;
        }
        SyncEntity seek = new SyncEntity();
        seek.setId(quotationId);
        int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
        if (bi >= 0) {
            Quotation parent = parents.get(bi);
            // The record is created through the parent, so filling it in here also updates that
            // quotation's discounts.
            DiscountInterest rec = parent.addDiscount();

            rec.setDiscountInterestType(SqlUtils.getInt(rs, "discount_interest_type"));
            rec.setShowDiscount(rs.getBoolean("show_discount"));
            rec.setDiscount(rs.getBigDecimal("discount"));
            rec.setInterest(rs.getBigDecimal("interest"));
            rec.setDealerFlag(rs.getBoolean("dealer_flag"));
            rec.setFixedDiscount(rs.getBigDecimal("fixed_discount"));
            return rec;
        }

        LOGGER.error("Join record without parent quotation: {}", quotationId);
        // return null to be ignored or not added to parent's list
        return null;
    }
}
