/*
 * Maps a template's additional article row into a TemplateAdditionalArticle: article identity,
 * quantity, price, delivery schedule, grouping and the flags deciding how pricing applies. It
 * mixes SqlUtils helpers with plain JDBC getters, which matters for NULL columns.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateAdditionalArticle;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateAdditionalArticleMapper implements RowMapper<TemplateAdditionalArticle> {

	@Override
	public TemplateAdditionalArticle mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateAdditionalArticle templateAdditionalArticle = new TemplateAdditionalArticle();
		
		templateAdditionalArticle.setId(SqlUtils.getLong(rs, "id"));
		templateAdditionalArticle.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		templateAdditionalArticle.setEntityTypeId(SqlUtils.getLong(rs, "entity_type_id"));
		templateAdditionalArticle.setEntityId(SqlUtils.getLong(rs, "entity_id"));
		templateAdditionalArticle.setArticleNumber(rs.getString("article_number"));
		templateAdditionalArticle.setArticleName(rs.getString("article_name"));
		templateAdditionalArticle.setArticleQuantity(SqlUtils.getLong(rs, "article_quantity"));
		// getBigDecimal keeps the stored scale and returns null for a NULL price, so price
		// arithmetic downstream must handle null.
		templateAdditionalArticle.setArticlePrice(rs.getBigDecimal("article_price"));
		// Unlike the quantity above, the interval is read with the primitive getLong, so a NULL
		// interval becomes 0 and cannot be told apart from a stored 0.
		templateAdditionalArticle.setDeliveryInterval(rs.getLong("delivery_interval"));
		templateAdditionalArticle.setDeliveryVisits(rs.getString("delivery_visits"));
		
		templateAdditionalArticle.setFrequencyUnitId(SqlUtils.getLong(rs, "frequency_unit_id"));
		templateAdditionalArticle.setGroupId(SqlUtils.getLong(rs, "group_id"));
		templateAdditionalArticle.setShortName(rs.getString("short_name"));
		templateAdditionalArticle.setOriginalEntityId(SqlUtils.getLong(rs, "original_entity_id"));
		// Each of these three flags reads a NULL column as false, so a missing value disables
		// discount, interest or dealer pricing for the article.
		templateAdditionalArticle.setApplyDiscount(rs.getBoolean("apply_discount"));
		templateAdditionalArticle.setApplyInterest(rs.getBoolean("apply_interest"));		
		templateAdditionalArticle.setSystemDealerPrice(rs.getBoolean("system_dealer_price"));
		// A NULL visit count becomes 0.
		templateAdditionalArticle.setCountVisits(rs.getInt("count_visits"));
		return templateAdditionalArticle;
	}
}
