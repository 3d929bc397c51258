/*
 * Reads and writes the asq_physical_states table through a Spring JdbcTemplate and maps rows with
 * PhysicalStateMapper. Each row holds only an id and a translation key id. The caller supplies the
 * id on insert; it is not generated, and it is the key for update and lookup.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.PhysicalStateDao;
import com.bralador.asq.database.dao.jdbc.mappers.PhysicalStateMapper;
import com.bralador.asq.database.entities.PhysicalState;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The Class JdbcPhysicalStateDao access the physical state table by JDBC.
 */
@Repository
public class JdbcPhysicalStateDao implements PhysicalStateDao {

    /** The Constant INSERT_SQL. */
    private static final String INSERT_SQL = "INSERT INTO asq_physical_states (id, translation_key_id)"
            + " VALUES (?, ?)";

    /** The Constant UPDATE_SQL. */
    private static final String UPDATE_SQL = "UPDATE asq_physical_states SET translation_key_id = ?"
            + " WHERE id = ?";

    /** The Constant SELECT_ALL_RECORDS_SQL. */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_physical_states ORDER BY id";

    /** The Constant SELECT_BY_ID_SQL. */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_physical_states WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final PhysicalState record) {
        // The caller's id is written as is, so it must be set before insert; the same value is
        // returned.
        final Object[] objects = new Object[] { record.getId(), record.getTranslationKeyId() };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(final PhysicalState record) {
        // Parameters follow UPDATE_SQL: the new translation key first, then the id for the WHERE
        // clause. The returned count is 0 when no row has that id.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[] { record.getTranslationKeyId(), record.getId() });
    }

    @Override
    public List<PhysicalState> getAllRecords() {
        // Rows come back ordered by id, giving callers a stable order.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new PhysicalStateMapper());
    }

    @Override
    public PhysicalState findById(Long id) {
        PhysicalState record = null;
        try {
            // queryForObject expects exactly one row; zero rows or any other DataAccessException
            // is caught below and leaves record null, so an unknown id yields null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new PhysicalStateMapper(), id);
        } catch (DataAccessException exception) {
        }
        return record;
    }

}
