/*
 * Links compatibility keys to system type IDs in asq_component_system_type_compatibilities, one
 * row per pair. The table supports inserting a link, reading all links and deleting all of them
 * together. Update and lookup by ID always throw UnsupportedOperationException, because no
 * statement here selects or changes a single row by key.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ComponentSystemTypeCompatibilityDao;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentSystemTypeCompatibilityMapper;
import com.bralador.asq.database.entities.ComponentSystemTypeCompatibility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implementation of JDBC for Component SystemType compatibility.
 *
 */
@Repository
public class JdbcComponentSystemTypeCompatibilityDao implements ComponentSystemTypeCompatibilityDao {

    private static final String INSERT_SQL = "INSERT INTO asq_component_system_type_compatibilities (component_compatibility_key_id, system_type_id) VALUES (?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_component_system_type_compatibilities";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_component_system_type_compatibilities";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final ComponentSystemTypeCompatibility record) {
        // The order must match INSERT_SQL's columns: compatibility key ID first, then system type
        // ID.
        Object[] objects = new Object[] {record.getComponentCompatibilityKeyId(), record.getSystemTypeId() };

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns 1 whatever the insert did, and failures come out as exceptions from update.
        return 1L;
    }

    @Override
    public int update(final ComponentSystemTypeCompatibility record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public ComponentSystemTypeCompatibility findById(final Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<ComponentSystemTypeCompatibility> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ComponentSystemTypeCompatibilityMapper());
    }

    @Override
    public void deleteAllRecord() {
        // Clears the whole table with no condition, and execute reports no count of removed rows.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
