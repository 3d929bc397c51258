/*
 * Maps a row that links a grouping, a subsystem and a consumable type into a GroupConsumableType,
 * with its calculation settings and formula text. Columns are copied directly, with no translation
 * or lookup.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.GroupConsumableType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class GroupConsumableTypeMapper implements RowMapper<GroupConsumableType>
{
	@Override
	public GroupConsumableType mapRow(ResultSet rs, int rowNum) throws SQLException 
	{
	    final GroupConsumableType consumableType = new GroupConsumableType();
	    consumableType.setId(SqlUtils.getLong(rs, "id"));
	    consumableType.setGroupId(SqlUtils.getLong(rs, "grouping_id"));
	    consumableType.setConsumableTypeId(SqlUtils.getLong(rs, "consumable_type_id"));
	    consumableType.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
	    // The int and boolean columns use plain ResultSet getters, so SQL NULL in
	    // calculation_type, multiply_by_input, consumption_interval or consumption_unit reads as 0
	    // or false. The id columns go through SqlUtils.getLong instead.
	    consumableType.setCalculationType(rs.getInt("calculation_type"));
	    consumableType.setMultiplyByInput(rs.getBoolean("multiply_by_input"));
	    consumableType.setMeasurementUnitId(SqlUtils.getLong(rs, ("measurement_unit_id")));
	    consumableType.setConsumptionInterval(rs.getInt("consumption_interval"));
	    consumableType.setConsumptionUnit(rs.getInt("consumption_unit"));
	    consumableType.setFormula(rs.getString("formula"));
	        
		return consumableType;
	}
}
