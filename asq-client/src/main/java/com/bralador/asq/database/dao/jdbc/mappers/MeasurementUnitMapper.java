/*
 * Maps a measurement unit row, resolving its short and full names through the shared translation
 * name map and, when the row has a type id, building its MeasurementUnitType from the same row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class MeasurementUnitMapper implements RowMapper<MeasurementUnit> {

	private final TranslationMapFactoryBean translationMapFactoryBean;

	public MeasurementUnitMapper() {
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public MeasurementUnit mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		MeasurementUnit measurementUnit = new MeasurementUnit();

		measurementUnit.setMeasurementUnitId(SqlUtils.getLong(rs, "measurement_unit_id"));
		// Ids are stored flat on the unit; unlike MeasurementUnitCustomMapper, no
		// MeasurementSystem object is created.
		measurementUnit.setMeasurementSystemId(SqlUtils.getLong(rs, "measurement_system_id"));
		measurementUnit.setMeasurementUnitTypeId(SqlUtils.getLong(rs, "measurement_unit_type_id"));
		measurementUnit.setTranslationKeyId(SqlUtils.getLong(rs, "short_name_translation_key_id"));
		measurementUnit.setFullNameTranslationKeyId(SqlUtils.getLong(rs, "full_name_translation_key_id"));

		if(measurementUnit.getTranslationKeyId() != null) {
			measurementUnit.setName(translationMap.get(measurementUnit.getTranslationKeyId()));
		}

		if(measurementUnit.getFullNameTranslationKeyId() != null) {
			measurementUnit.setFullDescription(translationMap.get(measurementUnit.getFullNameTranslationKeyId()));
		}

		// The type is built only when measurement_unit_type_id is non-null, so such rows must also
		// carry measurement_unit_type_descr and measurement_unit_category; with a null id the
		// unit's type object stays unset.
		if(measurementUnit.getMeasurementUnitTypeId() != null) {
			measurementUnit.setMeasurementUnitType(MeasurementUnitTypeMapper.fetchMeasurementUnitType(rs, "measurement_unit_type_id",
					"measurement_unit_type_descr", "measurement_unit_category"));
		}

		return measurementUnit;
	}
}
