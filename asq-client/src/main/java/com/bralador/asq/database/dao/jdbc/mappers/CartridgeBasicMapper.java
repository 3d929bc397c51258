package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the cartridge table into a Cartridge object.
 * Does not handle any fields with translations.
 * Works for all queries which include all fields from cartridge table.
 */
public class CartridgeBasicMapper implements RowMapper<Cartridge> {

	/**
	 * Reads the consumable link from cartridge_consumable_id. The full CartridgeMapper reads
	 * consumable_id from the joined consumable table instead.
	 */
	public Cartridge mapRow(ResultSet rs, int rowNum) throws SQLException {
		Cartridge c = new Cartridge();
		c.setCartridgeId(SqlUtils.getLong(rs, "cartridge_id"));
		c.setConsumableId(SqlUtils.getLong(rs, "cartridge_consumable_id"));
		c.setBfrOrFda(rs.getString("cartridge_bfr_or_fda"));
		c.setReplaceFrequency(SqlUtils.getInt(rs, "cartridge_replace_frequency"));
		c.setMaxInterval(SqlUtils.getInt(rs, "cartridge_max_interval"));
		return c;
	}
}
