/*
 * Manages asq_subsystems_subsystems rows, each linking a subsystem group key to a subsystem with
 * an order number, through an injected JdbcTemplate. The supported operations are single inserts,
 * listing every row and deleting every row. Update and findById throw
 * UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SubsystemSubsystemDao;
import com.bralador.asq.database.dao.jdbc.mappers.SubsystemSubsystemMapper;
import com.bralador.asq.database.entities.SubsystemSubsystem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("subsystemSubsystemDao")
public class JdbcSubsystemSubsystemDao implements SubsystemSubsystemDao {

    private static final String INSERT_SQL = "INSERT INTO asq_subsystems_subsystems (subsystem_group_key_id, subsystem_id, order_number) VALUES (?, ?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_subsystems_subsystems";
    /**
     * No ORDER BY, so row order, including by order_number, is left to the database; callers
     * needing an order must sort.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_subsystems_subsystems";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(SubsystemSubsystem record) {
        Object[] objects = new Object[]{record.getSubsystemGroupKeyId(), record.getSubsystemId(), record.getOrderNumber()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns 1 regardless of the row; no key is read back.
        return 1L;
    }

    @Override
    public int update(SubsystemSubsystem record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public SubsystemSubsystem findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<SubsystemSubsystem> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SubsystemSubsystemMapper());
    }

    @Override
    public void deleteAllRecord() {
        // Clears the whole table in one statement; there is no per-group delete.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
