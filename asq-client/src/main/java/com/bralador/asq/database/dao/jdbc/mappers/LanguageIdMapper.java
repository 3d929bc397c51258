/*
 * Maps each row to its language_id value; a SQL NULL becomes 0, as JDBC getLong does.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class LanguageIdMapper implements RowMapper<Long> {

	@Override
	public Long mapRow(ResultSet rs, int i) throws SQLException {
		return rs.getLong("language_id");
	}

}
