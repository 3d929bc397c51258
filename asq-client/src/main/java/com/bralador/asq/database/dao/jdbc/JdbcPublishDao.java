/*
 * Keeps rows of asq_publish through a Spring JdbcTemplate and PublishMapper. Each row has a name,
 * a timestamp, a last call, an update count and an update-available flag. The name is the row key:
 * update and findByName locate rows by it, and findById is not supported. A null from findByName
 * means no row exists for that name, which is the case where insert rather than update applies.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.PublishDao;
import com.bralador.asq.database.dao.jdbc.mappers.PublishMapper;
import com.bralador.asq.database.entities.Publish;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Class JdbcPublishDao access publish table via JDBC.
 */
@Slf4j
@Repository(value = "publishDao")
public class JdbcPublishDao implements PublishDao {

    /** The Constant INSERT_SQL. */
    private static final String INSERT_SQL = "INSERT INTO asq_publish (name, ts, last_call, number_updates, update_available)"
            + " VALUES (?, ?, ?, ?, ?)";

    /** The Constant UPDATE_SQL. */
    private static final String UPDATE_SQL = "UPDATE asq_publish SET ts = ?, last_call = ?, number_updates = ?, update_available = ?"
            + " WHERE name = ?";

    /** The Constant SELECT_ALL_RECORDS_SQL. */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_publish";

    /** The Constant SELECT_BY_NAME_SQL. */
    private static final String SELECT_BY_NAME_SQL = "SELECT * FROM asq_publish WHERE name = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final Publish record) {
        // No id column is written; the row is identified by its name.
        final Object[] objects = new Object[] {
                record.getName(), record.getTs(), record.getLastCall(), record.getNumberUpdates(),
                record.getUpdateAvailable()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Always returns 0L, since no numeric key is written here; the result cannot serve as an
        // id.
        return 0L;
    }

    @Override
    public int update(final Publish record) {
        // The name goes last to bind the WHERE clause, and the other four values replace the
        // stored ones. Returns 0 when no row has the name.
        final Object[] objects = new Object[] { record.getTs(), record.getLastCall(), record.getNumberUpdates(),
                record.getUpdateAvailable(), record.getName() };
        return jdbcTemplate.update(UPDATE_SQL, objects);
    }

    @Override
    public List<Publish> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new PublishMapper());
    }

    @Override
    public Publish findById(final Long id) {
        // Rows are keyed by name, so lookups go through findByName, and every call here throws.
        throw new UnsupportedOperationException("Not supported.");
    }

    public Publish findByName(final String name) {
        Publish record = null;
        try {
            // Zero rows, or more than one for the name, raise a DataAccessException; it is logged
            // at debug level and null is returned.
            record = jdbcTemplate.queryForObject(SELECT_BY_NAME_SQL, new PublishMapper(), name);
        } catch (DataAccessException exception) {
            log.debug("Exception in findByName() {}", exception.getMessage());
            log.debug(exception.getMessage(), exception);
        }
        return record;
    }

}
