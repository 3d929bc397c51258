/*
 * Spring JDBC repository for asq_dealerships that inserts and updates rows by a caller-supplied id
 * and reads rows through DealershipMapper. Lookups by id turn any data access failure into a null
 * result.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DealershipDao;
import com.bralador.asq.database.dao.jdbc.mappers.DealershipMapper;
import com.bralador.asq.database.entities.Dealership;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * This class has jdbc implementation for Dealership table.
 *
 */
@Slf4j
@Repository("dealershipDao")
public class JdbcDealershipDao implements DealershipDao {

    private static final String INSERT_SQL = "INSERT INTO asq_dealerships (id, company_sap_id, company_name, country_id)"
            + " VALUES (?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_dealerships SET company_sap_id = ?, company_name = ?, "
            + "country_id = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_dealerships";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_dealerships WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(Dealership record) {
        Object[] args
                = {
                    record.getId(),
                    record.getCompanySapId(),
                    record.getName(),
                    record.getCountryId()
                };
        jdbcTemplate.update(INSERT_SQL, args);

        return record.getId();
    }

    @Override
    public int update(Dealership record) {
        // The order follows UPDATE_SQL, so the id comes last for the WHERE clause.
        Object[] args
                = {
                    record.getCompanySapId(),
                    record.getName(),
                    record.getCountryId(),
                    record.getId()
                };
        // Returns the affected-row count, 0 when no dealership has that id.
        return jdbcTemplate.update(UPDATE_SQL, args);
    }

    @Override
    public List<Dealership> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DealershipMapper());
    }

    @Override
    public Dealership findById(Long id) {
        try {
            // queryForObject throws EmptyResultDataAccessException when no row matches, which is
            // caught below.
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new DealershipMapper(), id);
        } catch (DataAccessException e) {
            // Every DataAccessException, including "not found" and real database errors, is logged
            // only at debug level before the method returns null.
            log.debug("Failed to fetch Dealership with ID: {}", id, e);
        }
        return null;
    }
}
