/*
 * Reads and writes rows of the asq_teams table through an injected Spring JdbcTemplate, binding
 * positional parameters from Team getters and mapping result rows with TeamMapper.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.TeamDao;
import com.bralador.asq.database.dao.jdbc.mappers.TeamMapper;
import com.bralador.asq.database.entities.Team;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Data access object for the 'teams' table.
 *
 */
@Repository("teamDao")
public class JdbcTeamDao implements TeamDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_teams";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_teams WHERE team_id = ?";
    private static final String INSERT_SQL = "INSERT INTO asq_teams (team_id, team_name, company_name, last_sync_timestamp) "
            + "VALUES (?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_teams SET team_name = ?, company_name = ?, last_sync_timestamp = ? "
            + "WHERE team_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(Team record) {
        // Array order must match the column list in INSERT_SQL; team_id is supplied by the caller,
        // so no key is generated or read back and the method returns null.
        Object[] objects = new Object[]{record.getTeamId(), record.getTeamName(), record.getCompanyName(), record.getLastSyncTimestamp()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return null;
    }

    @Override
    public int update(Team record) {
        // team_id goes last because it binds the WHERE placeholder; the returned row count is 0
        // when no team has that id.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[]{record.getTeamName(), record.getCompanyName(), record.getLastSyncTimestamp(), record.getTeamId()});
    }

    @Override
    public List<Team> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TeamMapper());
    }

    @Override
    public Team findById(Long id) {
        Team record = null;
        try {
            // queryForObject throws a DataAccessException when no row or more than one row
            // matches, and on any other access failure; each such case leaves record null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new TeamMapper());
        } catch (DataAccessException ignored) {
        }
        return record;
    }
}
