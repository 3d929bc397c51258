/*
 * Stores links between components and animal types in asq_components_animal_types, one row per
 * pair. Inserts, full reads and lookups for a single component use JdbcTemplate with positional
 * parameters. Lookups for many components use NamedParameterJdbcTemplate so that the ID list can
 * fill an IN clause. Update and lookup by ID always throw UnsupportedOperationException, so rows
 * can only be added, read by component, read in full or cleared together.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ComponentAnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.ComponentAnimalTypeMapper;
import com.bralador.asq.database.entities.ComponentAnimalType;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc DAO implementation for Component AnimalType.
 */
@Repository("componentAnimalTypeDao")
@Slf4j
public class JdbcComponentAnimalTypeDao implements ComponentAnimalTypeDao {
    private static final String INSERT_SQL = "INSERT INTO asq_components_animal_types (component_id, animal_type_id) VALUES (?, ?)";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_components_animal_types";
    private static final String SELECT_RECORDS_BY_COMPONENT_ID_SQL = "SELECT * FROM asq_components_animal_types WHERE component_id = ?";
    private static final String SELECT_RECORDS_BY_COMPONENT_IDS_SQL = "SELECT * FROM asq_components_animal_types WHERE component_id IN (:componentIds)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_components_animal_types";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;

    @Override
    public Long insert(final ComponentAnimalType record) {
        jdbcTemplate.update(INSERT_SQL, record.getComponentId(), record.getAnimalTypeId());
        // A link row has no ID of its own in this statement, so null is returned instead of a key.
        return null;
    }

    /**
     * Always throws, because no single-row key exists to update by.
     */
    @Override
    public int update(ComponentAnimalType record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<ComponentAnimalType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ComponentAnimalTypeMapper());
    }

    @Override
    public ComponentAnimalType findById(final Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void deleteAllRecords() {
        // Removes every link in the table with no condition, and execute reports no row count.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public List<ComponentAnimalType> findByComponentId(final Long componentId) {
        log.debug("calling findByComponentId({})...", componentId);
        return jdbcTemplate.query(SELECT_RECORDS_BY_COMPONENT_ID_SQL, new ComponentAnimalTypeMapper(), componentId);
    }

    @Override
    public List<ComponentAnimalType> findByComponentIds(final List<Long> componentIds) {
        // Spring expands the list bound to :componentIds into one placeholder per element, so [3,
        // 7] becomes IN (?, ?).
        MapSqlParameterSource inQueryParams = new MapSqlParameterSource();
        inQueryParams.addValue("componentIds", componentIds);
        return namedJdbcTemplate.query(SELECT_RECORDS_BY_COMPONENT_IDS_SQL, inQueryParams, new ComponentAnimalTypeMapper());
    }
}
