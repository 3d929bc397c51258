/*
 * Stores and reads the links between detergents and dilution rates in one table through a Spring
 * JdbcTemplate. insert adds one link at a time and deleteByDetergentId removes every link of one
 * detergent. getAllRecords joins each link to its dilution rate row and caches the list. update
 * and findById throw instead of touching the database.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DetergentDilutionRateDao;
import com.bralador.asq.database.dao.jdbc.mappers.DetergentDilutionRateMapper;
import com.bralador.asq.database.entities.DetergentDilutionRate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("detergentDilutionRateDao")
public class JdbcDetergentDilutionRateDao implements DetergentDilutionRateDao {

    private static final String INSERT_SQL = "INSERT INTO asq_detergent_dilution_rates (detergent_id, dilution_rate_id) VALUES (?, ?)";

    /**
     * An inner join, so a link whose dilution_rate_id matches no dilution rate row is left out of
     * the result.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT ddr.*, dr.* FROM asq_detergent_dilution_rates ddr JOIN asq_dilution_rates dr ON ddr.dilution_rate_id = dr.id";

    private static final String DELETE_BY_DETERGENT_ID_SQL = "DELETE FROM asq_detergent_dilution_rates WHERE detergent_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(DetergentDilutionRate ddr) {
        Object[] objects = new Object[] {
            ddr.getDetergentId(),
            ddr.getDilutionRateId()
        };

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the detergent id passed in, not a generated key, so several links for the same
        // detergent all return the same value.
        return ddr.getDetergentId();
    }

    @Override
    public int update(DetergentDilutionRate record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DetergentDilutionRate findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * With Spring caching enabled, the first call's list is kept in the allDetergentDilutionRates
     * cache and later calls return it without querying.
     */
    @Override
    @Cacheable("allDetergentDilutionRates")
    public List<DetergentDilutionRate> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DetergentDilutionRateMapper());
    }

    @Override
    public int deleteByDetergentId(Long detergentId) {
        Object[] objects = new Object[] {
            detergentId
        };
        // Returns how many links were removed, zero when the detergent had none.
        return jdbcTemplate.update(DELETE_BY_DETERGENT_ID_SQL, objects);
    }
}
