/*
 * Maps a parent–child part link row to a PartPart holding both part ids and the quantity of the
 * child.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.PartPart;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.lang.NonNull;

public class PartPartMapper implements RowMapper<PartPart>{
	
	public PartPartMapper() {
		
	}
	
	@Override
	public PartPart mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
		final PartPart entity = new PartPart();
        entity.setParentPartId(SqlUtils.getLong(rs, "parent_part_id"));
        entity.setChildPartId(SqlUtils.getLong(rs, "child_part_id")); 
        // A SQL NULL quantity reads as 0, while both ids go through SqlUtils.
        entity.setQuantity(rs.getInt("quantity"));
        return entity;
	}

}
