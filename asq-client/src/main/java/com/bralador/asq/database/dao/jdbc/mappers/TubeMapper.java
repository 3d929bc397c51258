/*
 * Builds a fully populated Tube from one joined row: tube fields, its consumable's fields, a
 * translated name, a measurement unit and a consumable type. mapRow fetches the name map from the
 * cached translation bean on each row and passes it, with the row, to the static fetchTube, which
 * other code can also call directly with its own map. The unit and type come from other mappers'
 * static helpers reading the same row, so the query must include their columns as well.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class TubeMapper implements RowMapper<Tube> {
	
	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	public TubeMapper() {
		// The translation bean is resolved from the application cache once per mapper instance.
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public Tube mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		return fetchTube(translationMapFactoryBean.getNameMap(), rs);
	}

	public static Tube fetchTube(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		
		Tube tube = new Tube();

		tube.setTubeId(SqlUtils.getLong(rs, "tube_id"));
		tube.setTubeBfrOrFda(rs.getString("tube_bfr_or_fda"));
		// Unlike the basic tube mapper, these two intervals use rs.getInt, so a SQL NULL interval
		// becomes 0.
		tube.setTubeReplaceFrequency(rs.getInt("tube_replace_frequency"));
		tube.setTubeMaxInterval(rs.getInt("tube_max_interval"));
		tube.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
		tube.setConsumableArticleNumber(rs.getString("consumable_article_number"));
		tube.setConsumableGrospCode(rs.getString("consumable_grosp_code"));
		tube.setConsumableQuantityInPackage(rs.getBigDecimal("consumable_quantity_in_package"));
		tube.setConsumableStatus(SqlUtils.getInt(rs, "consumable_status"));
		tube.setConsumableTypeId(SqlUtils.getLong(rs, "consumabletype_id"));
		tube.setFavorite(rs.getInt("consumable_favorite"));
		tube.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
		// A null key skips the lookup; an unknown key leaves the name null because the map has no
		// entry for it.
		if(tube.getTranslationKeyId() != null) {
			tube.setName(translationMap.get(tube.getTranslationKeyId()));
		}
		MeasurementUnit unit = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap, rs);
		tube.setMeasurementUnit(unit);
		// The labels passed here name the columns of this row that hold the consumable type's id,
		// translation key and entity type.
		ConsumableType consumableType = ConsumableTypeMapper.fillConsumableType(translationMap, rs, "consumabletype_id", "consumabletype_translation_key_id", "consumable_entity_type_id");
		tube.setConsumableType(consumableType);

		return tube;
	}

}
