/*
 * Writes and reads the many-to-many links between detergents and models in a single table through
 * a Spring JdbcTemplate. insert adds one detergent/model pair, getAllRecords reads every row
 * through a row mapper, and deleteAllRecord empties the whole table in one statement. update and
 * findById throw, since a link is not looked up or changed by a single id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DetergentModelCompatibilityDao;
import com.bralador.asq.database.dao.jdbc.mappers.ApplicationMethodModelCompatibilityMapper;
import com.bralador.asq.database.entities.DetergentModelCompatibility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcDetergentModelCompatibilityDao implements DetergentModelCompatibilityDao {

    private static final String INSERT_SQL = "INSERT INTO asq_detergent_model_compatibilities (detergent_id, model_id) VALUES (?, ?)";

    /**
     * No WHERE clause, so it removes every link for every detergent and model.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_detergent_model_compatibilities";

    private static final String SELECT_ALL_SQL = "SELECT * FROM asq_detergent_model_compatibilities";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(DetergentModelCompatibility dmc) {
        Object[] objects = new Object[] {
            dmc.getDetergentId(),
            dmc.getModelId()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        // The result is always 1, whatever pair was written; the row count from update is not
        // used.
        return 1L;
    }

    @Override
    public int update(DetergentModelCompatibility entity) {
        // Update not supported for many2many relationship.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public DetergentModelCompatibility findById(Long id) {
        // Find by ID not supported for many2many relationship.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<DetergentModelCompatibility> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_SQL, new ApplicationMethodModelCompatibilityMapper());
    }

    @Override
    public void deleteAllRecord() {
        // execute runs the statement without parameters and returns nothing, so the number of
        // deleted rows is not reported.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
