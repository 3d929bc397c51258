/*
 * Fills, lists and empties asq_subsystems_models, which pairs subsystem group key ids with model
 * ids, through an injected JdbcTemplate. Rows are added one by one and removed only all at once.
 * Update and findById throw UnsupportedOperationException, so a single link cannot be edited or
 * fetched by key.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SubsystemModelLinkDao;
import com.bralador.asq.database.dao.jdbc.mappers.SubsystemModelLinkMapper;
import com.bralador.asq.database.entities.SubsystemModelLink;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("subsystemModelLinkDao")
public class JdbcSubsystemModelLinkDao implements SubsystemModelLinkDao {

    private static final String INSERT_SQL = "INSERT INTO asq_subsystems_models (subsystem_group_key_id, model_id) VALUES (?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_subsystems_models";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_subsystems_models";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(SubsystemModelLink record) {
        Object[] objects = new Object[]{record.getSubsystemGroupKeyId(), record.getModelId()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // The constant 1 is returned for every successful insert; it carries no row identity.
        return 1L;
    }

    @Override
    public int update(SubsystemModelLink record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public SubsystemModelLink findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<SubsystemModelLink> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SubsystemModelLinkMapper());
    }

    @Override
    public void deleteAllRecords() {
        // execute runs the DELETE as a plain statement, so the number of removed rows isn't
        // returned.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
