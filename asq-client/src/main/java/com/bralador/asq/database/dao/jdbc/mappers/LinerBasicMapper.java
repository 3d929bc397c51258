/*
 * Maps a row to a Liner holding only its own columns, without consumable details, translations,
 * measurement unit or consumable type.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Liner;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class LinerBasicMapper implements RowMapper<Liner> {

	@Override
	public Liner mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		Liner liner = new Liner();
		liner.setLinerId(SqlUtils.getLong(resultSet, "liner_id"));
		// This reads liner_consumable_id, whereas LinerMapper reads consumable_id, so the two
		// mappers need differently shaped queries.
		liner.setConsumableId(SqlUtils.getLong(resultSet, "liner_consumable_id"));
		liner.setLinerBfrOrFda(resultSet.getString("liner_bfr_or_fda"));
		liner.setLinerReplaceFrequency(SqlUtils.getInt(resultSet, "liner_replace_frequency"));
		liner.setLinerMaxInterval(SqlUtils.getInt(resultSet, "liner_max_interval"));
		// Only the key is kept; the description text is not resolved here.
		liner.setDescriptionTranslationKeyId(SqlUtils.getLong(resultSet, "description_translation_key_id"));
		return liner;
	}

}
