/*
 * Builds a fully populated Towel from one joined row: towel fields, its consumable's fields, a
 * translated name, its measurement unit and its consumable type. mapRow takes the name map from
 * the cached translation bean and hands it, with the row, to the static fetchTowel, which other
 * code can also call directly with its own map. The unit and type are read from the same row by
 * other mappers' static helpers, so the query must carry their columns too.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class TowelMapper implements RowMapper<Towel> {
	
	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	public TowelMapper() {
		// The translation bean is looked up once per mapper instance, while its name map is asked
		// for again on every row.
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public Towel mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		return fetchTowel(translationMapFactoryBean.getNameMap(), rs);
	}

	public static Towel fetchTowel(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		
		Towel towel = new Towel();

		towel.setTowelId(SqlUtils.getLong(rs, "towel_id"));
		towel.setUsesPerTowel(rs.getInt("uses_per_towel"));
		towel.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
		towel.setConsumableArticleNumber(rs.getString("consumable_article_number"));
		towel.setConsumableGrospCode(rs.getString("consumable_grosp_code"));
		towel.setConsumableQuantityInPackage(rs.getBigDecimal("consumable_quantity_in_package"));
		towel.setConsumableStatus(SqlUtils.getInt(rs, "consumable_status"));
		towel.setConsumableTypeId(SqlUtils.getLong(rs, "consumabletype_id"));
		towel.setFavorite(rs.getInt("consumable_favorite"));
		towel.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
		// A null key skips the lookup; a key with no entry in the map leaves the name null.
		if(towel.getTranslationKeyId() != null) {
			towel.setName(translationMap.get(towel.getTranslationKeyId()));
		}
		MeasurementUnit unit = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap, rs);
		towel.setMeasurementUnit(unit);
		// These labels tell the shared consumable-type helper which columns of this row hold the
		// type's id, translation key and entity type.
		ConsumableType consumableType = ConsumableTypeMapper.fillConsumableType(translationMap, rs, "consumabletype_id", "consumabletype_translation_key_id", "consumable_entity_type_id");
		towel.setConsumableType(consumableType);

		return towel;
	}

}
