/*
 * Maps a minimal tube row to a Tube holding its id, its consumable id from tube_consumable_id, the
 * tube_bfr_or_fda text, and its replace frequency and maximum interval.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Tube;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TubeBasicMapper implements  RowMapper<Tube> {

	@Override
	public Tube mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		Tube tube = new Tube();

		tube.setTubeId(SqlUtils.getLong(rs, "tube_id"));
		tube.setConsumableId(SqlUtils.getLong(rs, "tube_consumable_id"));
		tube.setTubeBfrOrFda(rs.getString("tube_bfr_or_fda"));
		// Both intervals are read through SqlUtils here, whereas the full tube mapper uses
		// rs.getInt and so turns a SQL NULL into 0.
		tube.setTubeReplaceFrequency(SqlUtils.getInt(rs, "tube_replace_frequency"));
		tube.setTubeMaxInterval(SqlUtils.getInt(rs, "tube_max_interval"));


		return tube;
	}

}
