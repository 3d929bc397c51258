/*
 * Maps a minimal towel row to a Towel with only its id, linked consumable id and uses per towel,
 * leaving name, unit and consumable details unset.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Towel;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TowelBasicMapper implements  RowMapper<Towel> {

	@Override
	public Towel mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		Towel towel = new Towel();		

		towel.setTowelId(SqlUtils.getLong(rs, "towel_id"));
		// The consumable id is read from towel_consumable_id here, whereas the full towel mapper
		// expects consumable_id.
		towel.setConsumableId(SqlUtils.getLong(rs, "towel_consumable_id"));
		towel.setUsesPerTowel(rs.getInt("uses_per_towel"));

		return towel;
	}

}
