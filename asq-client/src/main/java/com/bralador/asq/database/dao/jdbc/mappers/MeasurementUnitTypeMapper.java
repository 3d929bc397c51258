/*
 * Maps a measurement unit type row to a MeasurementUnitType with its id, description and category.
 * The static fetchMeasurementUnitType takes the three column names as arguments, so other mappers
 * such as MeasurementUnitMapper can read a type out of a joined row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.MeasurementUnitType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MeasurementUnitTypeMapper implements RowMapper<MeasurementUnitType> {

	@Override
	public MeasurementUnitType mapRow(ResultSet rs, int rowNum) throws SQLException {
		MeasurementUnitType measurementUnitType = new MeasurementUnitType();

		measurementUnitType.setMeasurementUnitTypeId(SqlUtils.getLong(rs, "measurement_unit_type_id"));
		measurementUnitType.setMeasurementUnitTypeDescr(rs.getString("measurement_unit_type_descr"));
		measurementUnitType.setMeasurementUnitCategory(SqlUtils.getLong(rs, "measurement_unit_category"));

		// The returned object is the one built by fetchMeasurementUnitType from the same three
		// columns, so any change to how a type is read belongs in that method.
		return fetchMeasurementUnitType(rs, "measurement_unit_type_id", "measurement_unit_type_descr", "measurement_unit_category");
	}

	public static MeasurementUnitType fetchMeasurementUnitType(ResultSet rs, String measurementUnitTypeIdColumn,
												  String measurementUnitTypeDescrColumn, String measurementUnitCategoryColumn) throws SQLException {
		MeasurementUnitType measurementUnitType = new MeasurementUnitType();

		measurementUnitType.setMeasurementUnitTypeId(SqlUtils.getLong(rs, measurementUnitTypeIdColumn));
		measurementUnitType.setMeasurementUnitTypeDescr(rs.getString(measurementUnitTypeDescrColumn));
		measurementUnitType.setMeasurementUnitCategory(SqlUtils.getLong(rs, measurementUnitCategoryColumn));
		return measurementUnitType;
	}
}
