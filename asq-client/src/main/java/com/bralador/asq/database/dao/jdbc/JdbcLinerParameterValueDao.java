/*
 * Persists per-liner parameter values in asq_liner_parameter_values through a Spring-injected
 * JdbcTemplate. Each value row refers to one guide parameter and may refer to a second parameter
 * as its value, so both reads join asq_liner_guide_parameters twice and hand
 * LinerParameterValueMapper both parameters with the value. Rows can be written one at a time or
 * removed in bulk for a whole liner.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.LinerParameterValueDao;
import com.bralador.asq.database.dao.jdbc.mappers.LinerParameterValueMapper;
import com.bralador.asq.database.entities.LinerParameterValue;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("linerParameterValueDao")
public class JdbcLinerParameterValueDao implements LinerParameterValueDao {

    private static final String INSERT_SQL = "INSERT INTO asq_liner_parameter_values (id, liner_id, liner_guide_parameter_id, value_parameter_id, value) VALUES (?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_liner_parameter_values SET liner_id = ?, liner_guide_parameter_id = ?, value_parameter_id = ?, value = ? WHERE id = ?";
    /**
     * Removes every value row of one liner in a single statement, whatever parameters those rows
     * point to.
     */
    private static final String DELETE_BY_LINER_ID_SQL = "DELETE FROM asq_liner_parameter_values WHERE liner_id = ?";
    /**
     * Columns of the required parameter carry lgp_ labels and those of the value parameter lgpv_
     * labels, so the mapper can tell the two copies of the same table apart. The LEFT JOIN keeps
     * rows whose value_parameter_id is null or unmatched, with every lgpv_ column null; the inner
     * JOIN drops rows whose liner_guide_parameter_id has no match.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT lgv.*, "
            + "lgp.id as lgp_id, lgp.description as lgp_description, lgp.translation_key_id as lgp_translation_key_id, lgp.parameter_type as lgp_parameter_type, lgp.value_type as lgp_value_type, "
            + "lgpv.id as lgpv_id, lgpv.description as lgpv_description, lgpv.translation_key_id as lgpv_translation_key_id, lgpv.parameter_type as lgpv_parameter_type, lgpv.value_type as lgpv_value_type FROM asq_liner_parameter_values lgv "
            + "JOIN asq_liner_guide_parameters lgp ON lgp.id = lgv.liner_guide_parameter_id "
            + "LEFT JOIN asq_liner_guide_parameters lgpv ON lgpv.id = lgv.value_parameter_id";
    /**
     * Same joins as SELECT_ALL_RECORDS_SQL, narrowed to one value row by its id.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT lgv.*, "
            + "lgp.id as lgp_id, lgp.description as lgp_description, lgp.translation_key_id as lgp_translation_key_id, lgp.parameter_type as lgp_parameter_type, lgp.value_type as lgp_value_type, "
            + "lgpv.id as lgpv_id, lgpv.description as lgpv_description, lgpv.translation_key_id as lgpv_translation_key_id, lgpv.parameter_type as lgpv_parameter_type, lgpv.value_type as lgpv_value_type FROM asq_liner_parameter_values lgv "
            + "JOIN asq_liner_guide_parameters lgp ON lgp.id = lgv.liner_guide_parameter_id "
            + "LEFT JOIN asq_liner_guide_parameters lgpv ON lgpv.id = lgv.value_parameter_id "
            + "WHERE lgv.id = ?";
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public JdbcLinerParameterValueDao() {
    }

    @Override
    public int deleteByLinerId(Long linerId) {
        // Returns the number of deleted rows, 0 when the liner has no values.
        Object[] objects = new Object[] {
            linerId
        };
        return jdbcTemplate.update(DELETE_BY_LINER_ID_SQL, objects);
    }

    @Override
    public Long insert(LinerParameterValue record) {
        // The array order must follow the five placeholders of INSERT_SQL; the id is the caller's
        // and is returned as given.
        Object[] objects = new Object[] {
            record.getId(),
            record.getLinerId(),
            record.getLinerGuideParameterId(),
            record.getValueParameterId(),
            record.getValue()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(LinerParameterValue record) {
        // All four data columns are overwritten, so a record with a null value parameter id writes
        // null there; the id fills the WHERE placeholder and the result counts changed rows.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] {
            record.getLinerId(),
            record.getLinerGuideParameterId(),
            record.getValueParameterId(),
            record.getValue(),
            record.getId()
        });
    }
    
    @Override
    public List<LinerParameterValue> getAllRecords() {
        // Returns an empty list when the table has no rows, and omits rows dropped by the inner
        // join.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new LinerParameterValueMapper());
    }
    
    @Override
    public LinerParameterValue findById(Long id) {
        LinerParameterValue record = null;
        try 
        {
            // Any DataAccessException, including no row or several rows, is caught, so the method
            // returns null in those cases.
            record = jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new Object[] { id }, new LinerParameterValueMapper());
        }
        catch (DataAccessException e)
        {
            //No Result..
        }
        return record;
    }


}
