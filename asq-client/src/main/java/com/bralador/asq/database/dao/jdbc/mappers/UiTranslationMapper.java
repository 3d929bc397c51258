/*
 * Copies one UI translation row, with its id, language id and key and value strings, into a
 * UiTranslation.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.UiTranslation;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UiTranslationMapper implements  RowMapper<UiTranslation> {

	@Override
	public UiTranslation mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		UiTranslation record = new UiTranslation();
		record.setId(SqlUtils.getLong(rs, "id"));
		record.setLanguageId(SqlUtils.getLong(rs, "language_id"));
		// Key and value are stored as raw strings, null when the column is SQL NULL, with no
		// lookup or trimming.
		record.setTranslationKey(rs.getString("translation_key"));
		record.setTranslationValue(rs.getString("translation_value"));;
		
		return record;
	}

}
