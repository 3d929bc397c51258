/*
 * Maps a row to a CustomAdditionalArticle. When the row carries an entity type id, it also builds
 * the nested EntityType from the same row through EntityTypeMapper.fillEntityType, using the
 * cached translation map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomAdditionalArticleMapper implements RowMapper<CustomAdditionalArticle> {

    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public CustomAdditionalArticle mapRow(ResultSet rs, int rowNum) throws SQLException {
        CustomAdditionalArticle customAdditionalArticle = new CustomAdditionalArticle();
        customAdditionalArticle.setId(SqlUtils.getLong(rs, "id"));
        customAdditionalArticle.setEntityTypeId(SqlUtils.getLong(rs, "entity_type_id"));

        // The nested EntityType is built only when the id read above is non-null. Otherwise
        // entityType stays unset and only entityTypeId is filled.
        if(customAdditionalArticle.getEntityTypeId() != null)
        {
            // JDBC matches column labels without regard to case, so ENTITY_TYPE_ID reads the same
            // column as entity_type_id above. The other two labels name the columns handed to
            // fillEntityType.
            EntityType entityType = EntityTypeMapper.fillEntityType(translationMapFactoryBean.getNameMap(), rs, "ENTITY_TYPE_ID", "ENTITY_TYPE", "ENTITY_TRANSLATION_KEY_ID");
            customAdditionalArticle.setEntityType(entityType);
        }

        customAdditionalArticle.setArticleNumber(rs.getString("article_number"));
        customAdditionalArticle.setArticleName(rs.getString("article_name"));
        customAdditionalArticle.setArticlePrice(rs.getBigDecimal("article_price"));
        customAdditionalArticle.setActive(rs.getBoolean("active"));
        customAdditionalArticle.setUpdated(rs.getDate("updated"));

        return customAdditionalArticle;
    }
}
