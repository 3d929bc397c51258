/*
 * Maps a row to a CustomAdditionalArticle with its scalar columns only. Unlike
 * CustomAdditionalArticleMapper, it keeps just entity_type_id and builds no nested EntityType, so
 * it needs neither the translation map nor the entity type columns.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomAdditionalArticleSimpleMapper implements RowMapper<CustomAdditionalArticle> {

    @Override
    public CustomAdditionalArticle mapRow(ResultSet rs, int rowNum) throws SQLException {
        CustomAdditionalArticle customAdditionalArticle = new CustomAdditionalArticle();
        customAdditionalArticle.setId(SqlUtils.getLong(rs, "id"));

        customAdditionalArticle.setEntityTypeId(SqlUtils.getLong(rs, "entity_type_id"));
        customAdditionalArticle.setArticleNumber(rs.getString("article_number"));
        customAdditionalArticle.setArticleName(rs.getString("article_name"));
        customAdditionalArticle.setArticlePrice(rs.getBigDecimal("article_price"));
        // active reads SQL NULL as false, while the price and the updated date stay null.
        customAdditionalArticle.setActive(rs.getBoolean("active"));
        customAdditionalArticle.setUpdated(rs.getDate("updated"));

        return customAdditionalArticle;
    }
}
