/*
 * Maps a grouping-to-subsystem link row into a Gro2sub that holds only the parent grouping id, the
 * subsystem id and the order number, with no object lookups.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Gro2sub;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class Gro2subSimpleMapper implements RowMapper<Gro2sub> 
{
	@Override
	public Gro2sub mapRow(ResultSet rs, int rowNum) throws SQLException 
	{
		final Gro2sub rec = new Gro2sub();
	
		// Plain rs.getLong is used, so a NULL id reads as 0.
		rec.setParentGroupingId(rs.getLong("GRO2SUB_PARENT_GROUPING_ID"));
		rec.setSubsystemId(rs.getLong("GRO2SUB_SUBSYSTEM_ID"));
		rec.setGro2subOrdnum(rs.getInt("GRO2SUB_ORDNUM"));
		
		return rec;
	}
}
