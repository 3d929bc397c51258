/*
 * Maps a row into a compatibility pair made of a "from" key and a "to" key. Each key pairs a
 * grouping id with a subsystem id, and no lookup or translation is done.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.GroupAndSubsystemCompatibilityHolder;
import com.bralador.asq.database.entities.GroupAndSubsystemKey;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class GroupAndSubsystemCompatibilityHolderMapper implements RowMapper<GroupAndSubsystemCompatibilityHolder>
{

	@Override
	public GroupAndSubsystemCompatibilityHolder mapRow(final ResultSet rs, final int rowNum) throws SQLException {
		
		final GroupAndSubsystemCompatibilityHolder compatibilityHolder = new GroupAndSubsystemCompatibilityHolder();
		// The ids are read through SqlUtils.getLong, and each key takes the group id first and the
		// subsystem id second.
		final GroupAndSubsystemKey compatibleFrom = new GroupAndSubsystemKey( SqlUtils.getLong(rs, "from_group_id"), SqlUtils.getLong(rs, "from_subsystem_id"));
		compatibilityHolder.setCompatibleFrom(compatibleFrom);
		final GroupAndSubsystemKey compatibleTo = new GroupAndSubsystemKey(SqlUtils.getLong(rs, "to_group_id"), SqlUtils.getLong(rs, "to_subsystem_id"));				
		compatibilityHolder.setCompatibleTo(compatibleTo);
		
		return compatibilityHolder;
	}
}
