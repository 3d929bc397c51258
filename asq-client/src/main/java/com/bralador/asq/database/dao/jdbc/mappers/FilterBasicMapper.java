/*
 * Builds a Filter from one result row using only the key columns. A Spring JdbcTemplate calls
 * mapRow once for each row and collects what it returns.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps only the filter's own columns (id and consumable_id). Name, unit, consumable type and
 * translation stay unset.
 */
public class FilterBasicMapper implements RowMapper<Filter> {

	@Override
	public Filter mapRow(ResultSet rs, int rowNum) throws SQLException {
		Filter filter = new Filter();
		// The filter id comes from the plain "id" column, so the query must select it under that
		// exact name.
		filter.setFilterId(SqlUtils.getLong(rs, "id"));
		filter.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
		return filter;
	}

}
