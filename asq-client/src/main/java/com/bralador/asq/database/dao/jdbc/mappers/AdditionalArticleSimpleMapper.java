/*
 * Maps one row into an AdditionalArticle using only the article's own columns. Unlike
 * AdditionalArticleMapper, it builds no EntityType object and needs no translation cache. It
 * therefore fits queries without the entity-type join.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AdditionalArticleSimpleMapper implements RowMapper<AdditionalArticle> {

    @Override
    public AdditionalArticle mapRow(ResultSet rs, int rowNum) throws SQLException {
        AdditionalArticle additionalArticle = new AdditionalArticle();
        additionalArticle.setId(SqlUtils.getLong(rs, "id"));
        additionalArticle.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        // Only the entity type id is kept; the nested EntityType object is left unset.
        additionalArticle.setEntityTypeId(SqlUtils.getLong(rs, "entity_type_id"));
        additionalArticle.setEntityId(SqlUtils.getLong(rs, "entity_id"));
        additionalArticle.setArticleNumber(rs.getString("article_number"));
        additionalArticle.setArticleName(rs.getString("article_name"));
        // Quantity and delivery interval use ResultSet.getLong, which turns SQL NULL into 0.
        additionalArticle.setArticleQuantity(rs.getLong("article_quantity"));
        additionalArticle.setArticlePrice(rs.getBigDecimal("article_price"));
        additionalArticle.setDeliveryInterval(rs.getLong("delivery_interval"));
        additionalArticle.setDeliveryVisits(rs.getString("delivery_visits"));
        additionalArticle.setFrequencyUnitId(SqlUtils.getLong(rs, "frequency_unit_id"));
        additionalArticle.setShortName(rs.getString("short_name"));
        additionalArticle.setDeliveryDate(rs.getDate("delivery_date"));
        additionalArticle.setCreated(rs.getTimestamp("created"));
        additionalArticle.setUpdated(rs.getTimestamp("updated"));
        additionalArticle.setGroupId(SqlUtils.getLong(rs, "group_id"));
        additionalArticle.setOriginalEntityId(SqlUtils.getLong(rs, "original_entity_id"));
        // These flags read a NULL as false, and count_visits reads a NULL as 0.
        additionalArticle.setApplyDiscount(rs.getBoolean("apply_discount"));
        additionalArticle.setApplyInterest(rs.getBoolean("apply_interest"));
        additionalArticle.setSystemDealerPrice(rs.getBoolean("system_dealer_price"));
        additionalArticle.setCountVisits(rs.getInt("count_visits"));
        return additionalArticle;
    }
}
