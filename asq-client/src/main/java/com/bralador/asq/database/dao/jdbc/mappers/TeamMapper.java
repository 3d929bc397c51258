/*
 * Builds a Team per result row from the id, team name, company name and last sync time columns. A
 * Spring JdbcTemplate calls mapRow once for each row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Team;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a full row of the teams table.
 */
public class TeamMapper implements RowMapper<Team> {

	@Override
	public Team mapRow(ResultSet rs, int rowNum) throws SQLException {
		Team team = new Team();
		team.setTeamId(SqlUtils.getLong(rs, "team_id"));
		team.setTeamName(rs.getString("team_name"));
		team.setCompanyName(rs.getString("company_name"));
		// getTimestamp returns null when last_sync_timestamp is NULL, so callers must expect a
		// null sync time.
		team.setLastSyncTimestamp(rs.getTimestamp("last_sync_timestamp"));
		return team;
	}

}
