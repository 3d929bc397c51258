package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Consumable;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the consumable table into a Consumable object.
 * Subset of all its fields is returned (only ID and article number).
 * Works for all queries which include those fields from consumable table.
 */
public class ConsumableArticleMapper implements RowMapper<Consumable> {

	/**
	 * Plain getLong turns a NULL consumable_id into 0. The article number may still be null.
	 */
	public Consumable mapRow(ResultSet rs, int rowNum) throws SQLException {
		Consumable c = new Consumable();
		c.setConsumableId(rs.getLong("consumable_id"));
		c.setConsumableArticleNumber(rs.getString("consumable_article_number"));
		return c;
	}
}
