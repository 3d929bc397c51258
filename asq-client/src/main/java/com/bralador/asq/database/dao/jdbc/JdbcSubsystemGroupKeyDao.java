/*
 * Maps SubsystemGroupKey records to the asq_subsystem_group_keys table, which ties a subsystem id
 * to a group id under a caller-supplied id. Through an injected JdbcTemplate it inserts, updates,
 * lists all rows ordered by id and finds one by id. Lookup failures are returned as null.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SubsystemGroupKeyDao;
import com.bralador.asq.database.dao.jdbc.mappers.SubsystemGroupKeyMapper;
import com.bralador.asq.database.entities.SubsystemGroupKey;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("subsystemGroupKeyDao")
public class JdbcSubsystemGroupKeyDao implements SubsystemGroupKeyDao {

    private static final String INSERT_SQL = "INSERT INTO asq_subsystem_group_keys (id, subsystem_id, group_id) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_subsystem_group_keys SET subsystem_id = ?, group_id = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_subsystem_group_keys ORDER BY id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_subsystem_group_keys WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(SubsystemGroupKey record) {
        Object[] objects = new Object[]{record.getId(), record.getSubsystemId(), record.getGroupId()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id from the record, the same value bound into the insert.
        return record.getId();
    }

    @Override
    public int update(SubsystemGroupKey record) {
        // Parameters are subsystem id, group id, then id for the WHERE clause; the result counts
        // changed rows.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{record.getSubsystemId(), record.getGroupId(), record.getId()});
    }

    @Override
    public List<SubsystemGroupKey> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SubsystemGroupKeyMapper());
    }

    @Override
    public SubsystemGroupKey findById(Long id) {
        SubsystemGroupKey record = null;
        try {
            // This overload takes the argument array before the mapper; an absent id throws inside
            // queryForObject and the catch leaves record null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new SubsystemGroupKeyMapper());
        } catch (DataAccessException e) {
        }
        return record;
    }

}
