/*
 * Maps a measurement system row and sets its display name by looking up the row's translation key
 * id in the shared name map. The map source is taken from ApplicationCache once, when the mapper
 * is built, and the map itself is fetched from it on every row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class MeasurementSystemMapper implements RowMapper<MeasurementSystem> {

	private final TranslationMapFactoryBean translationMapFactoryBean;

	public MeasurementSystemMapper() {
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public MeasurementSystem mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		MeasurementSystem measurementSystem = new MeasurementSystem();

		measurementSystem.setMeasurementSystemId(SqlUtils.getLong(rs, "measurement_system_id"));
		measurementSystem.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

		// No key id means no lookup, and an id absent from the map also leaves the name null
		// because Map.get returns null.
		if(measurementSystem.getTranslationKeyId() != null) {
			measurementSystem.setName(translationMap.get(measurementSystem.getTranslationKeyId()));
		}

		return measurementSystem;
	}
}
