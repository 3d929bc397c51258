/*
 * Reads a pair of ids from one row into a TwoIdHolder.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TwoIdHolder;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TwoIdHolderMapper implements  RowMapper<TwoIdHolder> {

	@Override
	public TwoIdHolder mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		TwoIdHolder holder = new TwoIdHolder();
		
		// The query must alias the pair as ID1 and ID2; JDBC matches column labels
		// case-insensitively.
		holder.setIdOne(SqlUtils.getLong(rs, "ID1"));
		holder.setIdTwo(SqlUtils.getLong(rs, "ID2"));
		
		return holder;
	}

}
