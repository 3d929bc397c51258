/*
 * Maps component compatibility keys to and from asq_component_compatibility_keys, where each row
 * pairs a component ID with a group ID under its own key ID. The caller assigns key IDs on insert,
 * and update and findById use them to find rows. The model, system-type and component-to-component
 * compatibility tables refer to rows through these key IDs.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ComponentCompatibilityKeyDao;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentCompatibilityKeyMapper;
import com.bralador.asq.database.entities.ComponentCompatibilityKey;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc DAO implementation for Component compatibility key.
 */
@Repository
@Slf4j
public class JdbcComponentCompatibilityKeyDao implements ComponentCompatibilityKeyDao {

    private static final String INSERT_SQL = "INSERT INTO asq_component_compatibility_keys (id, component_id, group_id) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_component_compatibility_keys SET component_id = ?, group_id = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_component_compatibility_keys ORDER BY id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_component_compatibility_keys WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final ComponentCompatibilityKey record) {
        // Order matches INSERT_SQL: id, component_id, group_id. The ID comes from the record and
        // is not generated here.
        Object[] objects = new Object[] {record.getId(), record.getComponentId(), record.getGroupId() };
        jdbcTemplate.update(INSERT_SQL, objects);

        return record.getId();
    }

    @Override
    public int update(final ComponentCompatibilityKey record) {
        // The ID is bound last to fill the WHERE clause, and the method returns 0 when no key has
        // that ID.
        return jdbcTemplate.update(UPDATE_SQL, record.getComponentId(), record.getGroupId(), record.getId());
    }

    @Override
    public List<ComponentCompatibilityKey> getAllRecords() {
        // Rows come back sorted by key ID.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ComponentCompatibilityKeyMapper());
    }

    @Override
    public ComponentCompatibilityKey findById(final Long id) {
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ComponentCompatibilityKeyMapper(), id);
        } catch (DataAccessException e) {
            log.debug("Failed to fetch ComponentCompatibilityKey with ID: {}", id, e);
            return null;
        }
    }
}
