/*
 * Stores pairs of compatibility key IDs in asq_component_component_compatibilities, one row per
 * pair. Only inserting a pair, reading all pairs and clearing the table are supported. Update and
 * lookup by ID always throw UnsupportedOperationException, because the statements here have no
 * single key column to act on.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ComponentComponentCompatibilityDao;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentComponentCompatibilityMapper;
import com.bralador.asq.database.entities.ComponentComponentCompatibility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc DAO implementation for Component Component Compatibility Key.
 *
 */
@Repository
public class JdbcComponentComponentCompatibilityDao implements ComponentComponentCompatibilityDao{

    private static final String INSERT_SQL = "INSERT INTO asq_component_component_compatibilities (component_compatibility_key_id_1, component_compatibility_key_id_2) VALUES (?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_component_component_compatibilities";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_component_component_compatibilities";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final ComponentComponentCompatibility record) {
        // The pair is stored in the order given and the reverse pair is not added, so a reader
        // looking for either key must check both columns.
        Object[] objects = new Object[] {record.getComponentCompatibilityKeyId1(), record.getComponentCompatibilityKeyId2() };

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns 1 whatever the insert did. A failed insert shows up as an exception from update,
        // not through this value.
        return 1L;
    }

    @Override
    public int update(final ComponentComponentCompatibility record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public ComponentComponentCompatibility findById(final Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<ComponentComponentCompatibility> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ComponentComponentCompatibilityMapper());
    }

    @Override
    public void deleteAllRecord() {
        // Clears every pair with no condition, so a reload has to insert every pair again
        // afterwards.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
