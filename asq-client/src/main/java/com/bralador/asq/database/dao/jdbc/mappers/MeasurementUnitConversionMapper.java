/*
 * Maps one conversion row to a MeasurementUnitConversion linking a source unit id and a target
 * unit id with the factor between them.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.MeasurementUnitConversion;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MeasurementUnitConversionMapper implements RowMapper<MeasurementUnitConversion> {
	@Override
	public MeasurementUnitConversion mapRow(ResultSet rs, int rowNum) throws SQLException {
		MeasurementUnitConversion measurementUnitConversion = new MeasurementUnitConversion();

		measurementUnitConversion.setMeasurementUnitFromId(SqlUtils.getLong(rs, "measurement_unit_from_id"));
		measurementUnitConversion.setMeasurementUnitToId(SqlUtils.getLong(rs, "measurement_unit_to_id"));
		// The factor is read from conversion_decimal_value, whose name differs from the entity's
		// conversionValue property, so renaming either side needs this line updated.
		measurementUnitConversion.setConversionValue(rs.getBigDecimal("conversion_decimal_value"));

		return measurementUnitConversion;
	}
}
