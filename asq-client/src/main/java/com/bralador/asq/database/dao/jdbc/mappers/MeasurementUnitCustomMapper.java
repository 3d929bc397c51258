/*
 * Builds a MeasurementUnit from a joined row, along with a nested MeasurementSystem and
 * MeasurementUnitType, resolving the unit's short name, full name and the system's name through
 * the shared translation name map. mapRow passes the default column names through
 * fetchMeasurementUnit, while fillMeasurementUnit takes each column name as a parameter so
 * differently aliased columns of one row can be read. Only the current row is read; the ResultSet
 * is never advanced here.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * With required amount of query parameters
 * 
 */
public class MeasurementUnitCustomMapper implements RowMapper<MeasurementUnit> {

	private final TranslationMapFactoryBean translationMapFactoryBean;

	public MeasurementUnitCustomMapper() {
		// The translation bean is looked up once here; if ApplicationCache yields null, every
		// mapRow call fails with a NullPointerException.
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public MeasurementUnit mapRow(ResultSet rs, int rowNum) throws SQLException {
		return fetchMeasurementUnit(translationMapFactoryBean.getNameMap(), rs);
	}

	/**
	 * Reads a unit using the default column aliases; the caller supplies the name map, so this
	 * works without a mapper instance.
	 */
	public static MeasurementUnit fetchMeasurementUnit(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		return fillMeasurementUnit(translationMap, rs,
				"measurement_unit_short_name_translation_key_id",
				"measurement_unit_full_name_translation_key_id",
				"measurement_unit_id",
				"measurement_system_id",
				"measurement_system_translation_key_id",
				"measurement_unit_type_id",
				"measurement_unit_category"
		);
	}

	/**
	 * Column names come in the order short name key, full name key, unit id, system id, system
	 * key, type id, category, which is not the order they are read in; swapping two of them fills
	 * the wrong fields.
	 */
	public static MeasurementUnit fillMeasurementUnit(Map<Long, String> translationMap, ResultSet rs,
													  String measurementUnitShortNameTranslationKeyIdColumn, String measurementUnitFullNameTranslationKeyIdColumn, String measurementUnitIdColumn,
													  String measurementSystemIdColumn, String measurementSystemTranslationKeyIdColumn, String measurementUnitTypeIdColumn,
													  String measurementUnitCategoryColumn) throws SQLException {
		MeasurementUnit measurementUnit = new MeasurementUnit();

		measurementUnit.setMeasurementUnitId(SqlUtils.getLong(rs, measurementUnitIdColumn));
		measurementUnit.setTranslationKeyId(SqlUtils.getLong(rs, measurementUnitShortNameTranslationKeyIdColumn));

		if(measurementUnit.getTranslationKeyId() != null) {
			measurementUnit.setName(translationMap.get(measurementUnit.getTranslationKeyId()));
		}

		measurementUnit.setFullNameTranslationKeyId(SqlUtils.getLong(rs, measurementUnitFullNameTranslationKeyIdColumn));

		if(measurementUnit.getFullNameTranslationKeyId() != null) {
			measurementUnit.setFullDescription(translationMap.get(measurementUnit.getFullNameTranslationKeyId()));
		}

		MeasurementSystem measurementSystem = new MeasurementSystem();
		measurementSystem.setMeasurementSystemId(SqlUtils.getLong(rs, measurementSystemIdColumn));
		measurementSystem.setTranslationKeyId(SqlUtils.getLong(rs, measurementSystemTranslationKeyIdColumn));

		if(measurementSystem.getTranslationKeyId() != null) {
			measurementSystem.setName(translationMap.get(measurementSystem.getTranslationKeyId()));
		}

		measurementUnit.setMeasurementSystem(measurementSystem);
		// The system id is copied onto the unit as well as kept in the nested system, so code
		// reading either place sees the same value.
		measurementUnit.setMeasurementSystemId(measurementSystem.getMeasurementSystemId());

		// Only the type id and category are filled; the type description is left unset, unlike
		// MeasurementUnitTypeMapper.fetchMeasurementUnitType.
		MeasurementUnitType measurementUnitType = new MeasurementUnitType();
		measurementUnitType.setMeasurementUnitTypeId(SqlUtils.getLong(rs, measurementUnitTypeIdColumn));
		measurementUnitType.setMeasurementUnitCategory(SqlUtils.getLong(rs, measurementUnitCategoryColumn));

		measurementUnit.setMeasurementUnitType(measurementUnitType);
		return measurementUnit;
	}
}
