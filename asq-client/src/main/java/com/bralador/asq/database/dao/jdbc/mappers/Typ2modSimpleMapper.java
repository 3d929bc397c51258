/*
 * Maps one typ2mod row to a bare Typ2mod holding only the model id, parent type id and ordinal,
 * with no Model object and no link to a parent type.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Typ2mod;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class Typ2modSimpleMapper implements RowMapper<Typ2mod> {

	@Override
	public Typ2mod mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		Typ2mod record = new Typ2mod();
		// The upper-case labels still match lower-case columns, since JDBC compares labels
		// case-insensitively.
		record.setModelId(SqlUtils.getLong(rs, "TYP2MOD_MODEL_ID"));
		record.setParentTypeId(SqlUtils.getLong(rs, "TYP2MOD_PARENT_TYPE_ID"));
		record.setTyp2modOrdnum(SqlUtils.getInt(rs, "TYP2MOD_ORDNUM"));
		
		return record;
	}

}
