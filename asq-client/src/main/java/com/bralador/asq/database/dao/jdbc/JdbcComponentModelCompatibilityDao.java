/*
 * Links compatibility keys to model IDs in asq_component_model_compatibilities, each link carrying
 * a default_for_model flag. Links are inserted one at a time, read all at once or deleted
 * together. Update and lookup by ID always throw UnsupportedOperationException, because the table
 * has no single ID column in these statements.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ComponentModelCompatibilityDao;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentModelCompatibilityMapper;
import com.bralador.asq.database.entities.ComponentModelCompatibility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc DAO implementation for Component Model Compatibility.
 */
@Repository
public class JdbcComponentModelCompatibilityDao implements ComponentModelCompatibilityDao {
    private static final String INSERT_SQL = "INSERT INTO asq_component_model_compatibilities (component_compatibility_key_id, model_id, default_for_model) VALUES (?, ?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_component_model_compatibilities";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_component_model_compatibilities";

    @Autowired
    private JdbcTemplate jdbcTemplate;


    @Override
    public Long insert(final ComponentModelCompatibility record) {
        // Values follow INSERT_SQL's column order: key ID, model ID, then the default flag as the
        // record returns it.
        Object[] objects = new Object[] {record.getComponentCompatibilityKeyId(), record.getModelId(), record.getDefaultForModel() };

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns 1 whatever the insert did, and failures come out as exceptions from update.
        return 1L;
    }

    @Override
    public int update(final ComponentModelCompatibility record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public ComponentModelCompatibility findById(final Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<ComponentModelCompatibility> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ComponentModelCompatibilityMapper());
    }

    @Override
    public void deleteAllRecord() {
        // Deletes every link with no condition, so a full reload must insert all links again
        // afterwards.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
