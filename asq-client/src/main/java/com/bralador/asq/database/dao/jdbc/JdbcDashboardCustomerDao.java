/*
 * Inserts, lists, finds and wipes rows of asq_dashboard_customers through JdbcTemplate. When a
 * record has no id, insert draws one from a named database sequence through DatabaseDao. findById
 * separates a missing row from other failures in its logging but returns null in both cases.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DashboardCustomerDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.DashboardCustomerMapper;
import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("dashboardCustomerDao")
@Slf4j
public class JdbcDashboardCustomerDao implements DashboardCustomerDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_dashboard_customers";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_dashboard_customers WHERE id = ?";

    /**
     * Column order here must match the objects array in insert.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_dashboard_customers (id, customer_name, validated, dashboard_dealer_id) "
        + "VALUES (?, ?, ?, ?)";

    private static final String DELETE_ALL_SQL = "DELETE FROM asq_dashboard_customers";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(DashboardCustomer record) {
        // Only a missing id is filled from the sequence, so an id set by the caller is written
        // unchanged, and the same id is returned.
        if(record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.DASHBOARD_CUSTOMERS.getSequenceName()));
        }

        Object[] objects = {record.getId(), record.getCustomerName(), record.isValidated(), 
            record.getDashboardDealerId()};

        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(DashboardCustomer record) {      
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<DashboardCustomer> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DashboardCustomerMapper());
    }

    @Override
    public DashboardCustomer findById(Long id) {
        try {
            // An empty result is logged at info level. Any other DataAccessException, including
            // one caused by more than one row, is logged at error level. Either way the method
            // falls through to return null.
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new DashboardCustomerMapper(), id);
        } catch(EmptyResultDataAccessException ee) {
            log.info("No record with id={} found.", id, ee);
        } catch(DataAccessException de) {
            log.error(de.getMessage(), de);
        }
        return null;
    }


    @Override
    public void deleteAllRecords() {
        // execute runs the statement without parameters and returns no count, so callers cannot
        // learn how many rows were deleted.
        jdbcTemplate.execute(DELETE_ALL_SQL);
    }
    
}
