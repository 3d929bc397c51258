/*
 * Builds a full Liner from one joined row: the liner's own columns, its consumable data,
 * translated name and description, its measurement unit and its consumable type. mapRow passes the
 * current translation map to the static fetchLiner, which other mappers can also call with their
 * own map. The nested measurement unit and consumable type are read by MeasurementUnitCustomMapper
 * and ConsumableTypeMapper from the same result-set row, so the query has to supply their columns
 * as well.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class LinerMapper implements RowMapper<Liner> {

	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public Liner mapRow(ResultSet rs, int rowNum) throws SQLException {
		// The name map is fetched anew for each row, so translations are not stored in the mapper.
		return fetchLiner(translationMapFactoryBean.getNameMap(), rs);
	}

	/**
	 * Reads a liner from a result set, together with its consumable data, measurement unit and consumable type.
	 * @param translationMap the translations by translation key id
	 * @param rs the result set
	 * @return liner that was in the result set
	 * @throws SQLException if an exception in the JDBC driver occurs
	 */
	public static Liner fetchLiner(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		Liner liner = new Liner();
		liner.setLinerId(SqlUtils.getLong(rs, "liner_id"));
		liner.setLinerBfrOrFda(rs.getString("liner_bfr_or_fda"));
		// Plain getInt turns a SQL NULL into 0, so a missing frequency or interval cannot be told
		// apart from zero.
		liner.setLinerReplaceFrequency(rs.getInt("liner_replace_frequency"));
		liner.setLinerMaxInterval(rs.getInt("liner_max_interval"));
		liner.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
		liner.setConsumableArticleNumber(rs.getString("consumable_article_number"));
		liner.setConsumableGrospCode(rs.getString("consumable_grosp_code"));
		liner.setConsumableQuantityInPackage(rs.getBigDecimal("consumable_quantity_in_package"));
		liner.setConsumableStatus(SqlUtils.getInt(rs, "consumable_status"));
		liner.setConsumableTypeId(SqlUtils.getLong(rs, "consumabletype_id"));
		liner.setFavorite(rs.getInt("consumable_favorite"));

		liner.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
		// The name and the description each have their own key; a null key leaves that field
		// unset, and a key missing from the map sets it to null.
		if (liner.getTranslationKeyId() != null) {
			liner.setName(translationMap.get(liner.getTranslationKeyId()));
		}

		liner.setDescriptionTranslationKeyId(SqlUtils.getLong(rs, "description_translation_key_id"));
		if (liner.getDescriptionTranslationKeyId() != null) {
			liner.setDescription(translationMap.get(liner.getDescriptionTranslationKeyId()));
		}

		// The unit is always assigned and is read from this same row, not by a separate query.
		MeasurementUnit unit = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap, rs);
		liner.setMeasurementUnit(unit);

		// The three arguments name the columns that hold the type id, its translation key and its
		// entity type id in this query.
		final ConsumableType consumableType = ConsumableTypeMapper.fillConsumableType(translationMap, rs,
				"consumabletype_id", "consumabletype_translation_key_id", "consumable_entity_type_id");
		liner.setConsumableType(consumableType);


		return liner;
	}

}
