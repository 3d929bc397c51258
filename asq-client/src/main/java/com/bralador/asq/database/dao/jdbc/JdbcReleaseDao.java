/*
 * Stores release records in asq_releases through a JdbcTemplate, mapping rows with ReleaseMapper.
 * It supports insert, listing all releases, finding the single release flagged latest, and
 * clearing the table. Update and lookup by id throw UnsupportedOperationException instead.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.ReleaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.ReleaseMapper;
import com.bralador.asq.database.entities.ReleaseEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("releaseDao")
public class JdbcReleaseDao implements ReleaseDao {

    private static final String INSERT_SQL = "INSERT INTO asq_releases ("
            + "id, release_version, release_date, release_description, latest, mandatory"
            + ") VALUES (?, ?, ?, ?, ?, ?)";

    private static final String DELETE_ALL_SQL = "DELETE FROM asq_releases";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_releases";

    /**
     * Built on SELECT_ALL_RECORDS_SQL, so any change to that query also changes this one.
     */
    private static final String SELECT_LATEST_SQL = SELECT_ALL_RECORDS_SQL + " WHERE latest = true";
    
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(ReleaseEntity entity) {
        Object[] dataColumns = new Object[] { entity.getId(), entity.getReleaseVersion(), entity.getReleaseDate(), entity.getReleaseDescription(), entity.isLatest(), entity.isMandatory()};
        jdbcTemplate.update(INSERT_SQL, dataColumns);
        // Returns the caller-supplied id, because none is generated here.
        return entity.getId().longValue();
    }

    @Override
    public int update(ReleaseEntity record)
    {
        throw new UnsupportedOperationException("Not supported here.");
    }

    @Override
    public List<ReleaseEntity> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ReleaseMapper());
    }

    @Override
    public ReleaseEntity getLatest() {

        ReleaseEntity entity = null;
        try {
            // queryForObject throws unless exactly one row has latest = true. Any other data
            // access failure is also swallowed, so a null result cannot tell an empty table from a
            // database error.
            entity = jdbcTemplate.queryForObject(SELECT_LATEST_SQL, new ReleaseMapper());
        } catch (DataAccessException e) {
            // no single latest release: return null
        }

        return entity;
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

    @Override
    public ReleaseEntity findById(final Long id)
    {
        throw new UnsupportedOperationException("Not supported here.");
    }
}
