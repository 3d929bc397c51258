/*
 * Spring JDBC repository for the asq_detergent_component_compatibilities link table, which pairs a
 * detergent id with a component id. It supports inserting single pairs, reading all pairs and
 * clearing the table; update and findById are not supported.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DetergentComponentCompatibilityDao;
import com.bralador.asq.database.dao.jdbc.mappers.ApplicationMethodComponentCompatibilityMapper;
import com.bralador.asq.database.entities.DetergentComponentCompatibility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcDetergentComponentCompatibilityDao implements DetergentComponentCompatibilityDao {

    private static final String SELECT_ALL = "SELECT * FROM asq_detergent_component_compatibilities";
    private static final String INSERT_SQL = "INSERT INTO asq_detergent_component_compatibilities (detergent_id, component_id) VALUES (?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_detergent_component_compatibilities";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(DetergentComponentCompatibility record) {
        Object[] args
                = {
                    record.getDetergentId(),
                    record.getComponentId()
                };
        jdbcTemplate.update(INSERT_SQL, args);
        return 1L;

    }

    @Override
    public int update(DetergentComponentCompatibility record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public DetergentComponentCompatibility findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<DetergentComponentCompatibility> getAllRecords() {
        // Reads every row with no filter or ordering.
        return jdbcTemplate.query(SELECT_ALL,
                new ApplicationMethodComponentCompatibilityMapper());
    }

    @Override
    public void deleteAllRecord() {
        // Clears every pair with a plain DELETE; no row count is returned.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
