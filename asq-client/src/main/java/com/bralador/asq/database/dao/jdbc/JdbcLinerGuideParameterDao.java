/*
 * Reads and writes rows of asq_liner_guide_parameters through a Spring-injected JdbcTemplate,
 * passing entity fields as positional parameters to fixed SQL strings. Each read builds a new
 * LinerGuideParameterMapper to turn rows into LinerGuideParameter objects. The caller supplies the
 * id on insert, and findById answers null instead of throwing when the lookup fails.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.LinerGuideParameterDao;
import com.bralador.asq.database.dao.jdbc.mappers.LinerGuideParameterMapper;
import com.bralador.asq.database.entities.LinerGuideParameter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("linerGuideParameterDao")
public class JdbcLinerGuideParameterDao implements LinerGuideParameterDao {

    private static final String INSERT_SQL = "INSERT INTO asq_liner_guide_parameters (id, description, translation_key_id, parameter_type, value_type) VALUES (?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_liner_guide_parameters SET description = ?, parameter_type = ?, value_type = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_liner_guide_parameters";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_liner_guide_parameters WHERE id = ?";
    private static final String SELECT_BY_PARAMETER_TYPE_SQL = "SELECT * FROM asq_liner_guide_parameters WHERE parameter_type = ?";
    /**
     * Set by Spring field injection after the no-argument constructor runs, so it stays null on an
     * instance created with new outside the container.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    public JdbcLinerGuideParameterDao() {
    }

    @Override
    public Long insert(LinerGuideParameter record) {
        // The array order must match the five placeholders in INSERT_SQL; the id comes from the
        // record rather than from the database, and that same id is returned.
        Object[] objects = new Object[] {
            record.getId(),
            record.getDescription(),
            record.getTranslationKeyId(),
            record.getParameterType(),
            record.getValueType()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(LinerGuideParameter record) {
        // translation_key_id is not in UPDATE_SQL, so it keeps the value written at insert; the id
        // goes last to fill the WHERE placeholder, and the returned row count is 0 when no row has
        // that id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] {
            record.getDescription(),
            record.getParameterType(),
            record.getValueType(),
            record.getId()
        });
    }
    
    @Override
    public List<LinerGuideParameter> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new LinerGuideParameterMapper());
    }
    
    @Override
    public LinerGuideParameter findById(Long id) {
        LinerGuideParameter record = null;
        try 
        {
            // No row and more than one row both raise DataAccessException subclasses, so these
            // cases, like any other database error, leave record null.
            record = jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new Object[] { id }, new LinerGuideParameterMapper());
        }
        catch (DataAccessException e)
        {
            //No Result..
        }
        return record;
    }
    
    @Override
    public List<LinerGuideParameter> findByParameterType(Integer parameterType) {
        // The result is an empty list when no parameter has the given type.
        return jdbcTemplate.query(SELECT_BY_PARAMETER_TYPE_SQL, new Object[]{parameterType}, new LinerGuideParameterMapper());
    }

}
