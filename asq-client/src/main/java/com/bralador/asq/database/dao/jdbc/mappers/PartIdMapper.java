/*
 * Builds a Part per result row holding just the part id and its article number. A Spring
 * JdbcTemplate calls mapRow once for each row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Part;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Fills only the id and the article number, for looking up a part id by its article number.
 */
public class PartIdMapper implements RowMapper<Part> {

	@Override
	public Part mapRow(ResultSet rs, int rowNum) throws SQLException {
		Part part = new Part();
		part.setPartId(SqlUtils.getLong(rs, "part_id"));
		// getString yields null for a NULL article number, and the mapper does not compare it with
		// the number that was searched for.
		part.setPartArticleNumber(rs.getString("part_article_number"));
		return part;
	}

}
