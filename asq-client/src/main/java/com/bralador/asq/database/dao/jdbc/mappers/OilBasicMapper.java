/*
 * Builds a bare Oil per result row from two aliased key columns. A Spring JdbcTemplate calls
 * mapRow once per row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Oil;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps only the oil's own columns. Name, unit, consumable type and translation stay unset.
 */
public class OilBasicMapper implements RowMapper<Oil> {

	@Override
	public Oil mapRow(ResultSet rs, int rowNum) throws SQLException {
		Oil oil = new Oil();
		oil.setOilId(SqlUtils.getLong(rs, "oil_id"));
		// Both columns carry an oil_ prefix, so the query must alias them as oil_id and
		// oil_consumable_id; plain id or consumable_id names would not be found.
		oil.setConsumableId(SqlUtils.getLong(rs, "oil_consumable_id"));
		return oil;
	}

}
