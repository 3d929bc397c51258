/*
 * Turns one row of an additional-article query into a new SnapshotAdditionalArticle, as a Spring
 * RowMapper that JdbcTemplate calls once per result row. Identifier-like columns go through the
 * SqlUtils getLong helper. Quantities, intervals, flags and the visit count use plain ResultSet
 * getters, which give 0 or false for SQL NULL. A column missing from the select list makes the
 * ResultSet getter throw SQLException, which ends the query.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotAdditionalArticle;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotAdditionalArticleMapper implements RowMapper<SnapshotAdditionalArticle> {

    @Override
    public SnapshotAdditionalArticle mapRow(final ResultSet rs, int rowNum) throws SQLException {
        // Each call builds a fresh entity and rowNum is never read, so one mapper instance can be
        // shared across queries.
        final SnapshotAdditionalArticle snapshotAdditionalArticle = new SnapshotAdditionalArticle();
        snapshotAdditionalArticle.setId(getLong(rs, "id"));
        snapshotAdditionalArticle.setSnapshotId(getLong(rs, "snapshot_id"));
        snapshotAdditionalArticle.setDeliveryDate(rs.getDate("delivery_date"));
        snapshotAdditionalArticle.setEntityTypeId(getLong(rs, "article_id"));
        // Read with rs.getLong, not the helper, so a NULL quantity becomes 0 and cannot be told
        // apart from a real zero.
        snapshotAdditionalArticle.setArticleQuantity(rs.getLong("article_quantity"));
        snapshotAdditionalArticle.setOriginalEntityId(getLong(rs, "original_entity_id"));
        snapshotAdditionalArticle.setGroupId(getLong(rs, "group_id"));
        snapshotAdditionalArticle.setEntityId(getLong(rs, "entity_id"));
        snapshotAdditionalArticle.setFrequencyUnitId(getLong(rs, "frequency_unit_id"));
        // All three boolean columns map SQL NULL to false through rs.getBoolean.
        snapshotAdditionalArticle.setSystemDealerPrice(rs.getBoolean("system_dealer_price"));
        snapshotAdditionalArticle.setApplyInterest(rs.getBoolean("apply_interest"));
        snapshotAdditionalArticle.setApplyDiscount(rs.getBoolean("apply_discount"));
        snapshotAdditionalArticle.setShortName(rs.getString("short_name"));
        // A NULL interval also becomes 0 here, for the same reason as the quantity above.
        snapshotAdditionalArticle.setDeliveryInterval(rs.getLong("delivery_interval"));
        snapshotAdditionalArticle.setDeliveryVisits(rs.getString("delivery_visits"));
        snapshotAdditionalArticle.setArticleName(rs.getString("article_name"));
        // The price keeps the database scale as a BigDecimal, and a NULL price stays null instead
        // of becoming zero.
        snapshotAdditionalArticle.setArticlePrice(rs.getBigDecimal("article_price"));
        snapshotAdditionalArticle.setArticleNumber(rs.getString("article_number"));
        snapshotAdditionalArticle.setEntityTypeId(getLong(rs, "entity_type_id"));
        snapshotAdditionalArticle.setCountVisits(rs.getInt("count_visits"));
        return snapshotAdditionalArticle;
    }
}
