/*
 * Stores and loads asq_liner_guide_scores rows with a Spring-injected JdbcTemplate. Both reads
 * join each score to its row in asq_liner_guide_parameters, so LinerGuideScoreMapper receives the
 * score columns and the parameter's columns under lgp_ labels in one result row. The id is
 * supplied by the caller on insert.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.LinerGuideScoreDao;
import com.bralador.asq.database.dao.jdbc.mappers.LinerGuideScoreMapper;
import com.bralador.asq.database.entities.LinerGuideScore;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("linerGuideScoreDao")
public class JdbcLinerGuideScoreDao implements LinerGuideScoreDao {

    private static final String INSERT_SQL = "INSERT INTO asq_liner_guide_scores (id, liner_guide_parameter_id, score) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_liner_guide_scores SET liner_guide_parameter_id = ?, score = ? WHERE id = ?";
    /**
     * The lgp_ aliases keep the parameter's id and other columns from colliding with same-named
     * columns in lgs.*. The inner join leaves out any score whose liner_guide_parameter_id matches
     * no parameter.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT lgs.*, lgp.id as lgp_id, lgp.description as lgp_description, lgp.translation_key_id as lgp_translation_key_id, lgp.parameter_type as lgp_parameter_type, lgp.value_type as lgp_value_type FROM asq_liner_guide_scores lgs JOIN asq_liner_guide_parameters lgp ON lgp.id = lgs.liner_guide_parameter_id";
    private static final String SELECT_BY_ID_SQL = "SELECT lgs.*, lgp.id as lgp_id, lgp.description as lgp_description, lgp.translation_key_id as lgp_translation_key_id, lgp.parameter_type as lgp_parameter_type, lgp.value_type as lgp_value_type FROM asq_liner_guide_scores lgs JOIN asq_liner_guide_parameters lgp ON lgp.id = lgs.liner_guide_parameter_id WHERE lgs.id = ?";
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public JdbcLinerGuideScoreDao() {
    }

    @Override
    public Long insert(LinerGuideScore record) {
        // Values follow the placeholder order of INSERT_SQL; the caller's id is returned
        // unchanged.
        Object[] objects = new Object[] {
            record.getId(),
            record.getLinerGuideParameterId(),
            record.getScore()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(LinerGuideScore record) {
        // The last element fills the WHERE id placeholder; the result is the number of rows
        // changed, 0 when the id is unknown.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] {
            record.getLinerGuideParameterId(),
            record.getScore(),
            record.getId()
        });
    }
    
    @Override
    public List<LinerGuideScore> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new LinerGuideScoreMapper());
    }
    
    @Override
    public LinerGuideScore findById(Long id) {
        LinerGuideScore record = null;
        try 
        {
            // No row, several rows and any other DataAccessException all end in a null return,
            // because the exception is caught and record keeps its initial null. A score whose
            // parameter row is missing also yields null through the inner join.
            record = jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new Object[] { id }, new LinerGuideScoreMapper());
        }
        catch (DataAccessException e)
        {
            //No Result..
        }
        return record;
    }


}
