/*
 * Maps one joined row into an AdditionalArticle, including a nested EntityType whose name comes
 * from the cached translation map. When entity_type_id is set, the query must also supply the
 * ENTITY_TYPE_ID, ENTITY_TYPE and ENTITY_TRANSLATION_KEY_ID columns. The other columns are read
 * straight from the row without translation.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AdditionalArticleMapper implements RowMapper<AdditionalArticle> {

    /**
     * Looked up from the ApplicationCache singleton once, when the mapper is created, and reused
     * for every row it maps.
     */
    private TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public AdditionalArticle mapRow(ResultSet rs, int rowNum) throws SQLException {
        AdditionalArticle additionalArticle = new AdditionalArticle();
        additionalArticle.setId(SqlUtils.getLong(rs, "id"));
        additionalArticle.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        additionalArticle.setEntityId(SqlUtils.getLong(rs, "entity_id"));
        additionalArticle.setEntityTypeId(SqlUtils.getLong(rs, "entity_type_id"));
        // The nested entity type is built only for rows carrying an entity_type_id; for other rows
        // setEntityType is never called.
        if (additionalArticle.getEntityTypeId() != null) {
            EntityType entityType = EntityTypeMapper.fillEntityType(translationMapFactoryBean.getNameMap(), rs, "ENTITY_TYPE_ID", "ENTITY_TYPE", "ENTITY_TRANSLATION_KEY_ID");
            additionalArticle.setEntityType(entityType);
        }
        additionalArticle.setArticleNumber(rs.getString("article_number"));
        additionalArticle.setArticleName(rs.getString("article_name"));
        // ResultSet.getLong turns SQL NULL into 0, so a NULL quantity or delivery interval arrives
        // as 0, not null.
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
        // getBoolean reads NULL as false for these three flags, and getInt below reads a NULL
        // count_visits as 0.
        additionalArticle.setApplyDiscount(rs.getBoolean("apply_discount"));
        additionalArticle.setApplyInterest(rs.getBoolean("apply_interest"));
        additionalArticle.setSystemDealerPrice(rs.getBoolean("system_dealer_price"));
        additionalArticle.setCountVisits(rs.getInt("count_visits"));
        return additionalArticle;
    }
}
