/*
 * Reads and writes dilution rate rows by id through a Spring JdbcTemplate. Ids come from the
 * entity rather than the database, so insert writes the given id and hands it back, and update
 * matches on that id. findById turns any data access failure, including a missing row, into null,
 * while getAllRecords caches the full list.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DilutionRateDao;
import com.bralador.asq.database.dao.jdbc.mappers.DilutionRateMapper;
import com.bralador.asq.database.entities.DilutionRate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("dilutionRateDao")
public class JdbcDilutionRateDao implements DilutionRateDao {

    private static final String INSERT_SQL = "INSERT INTO asq_dilution_rates (id, dilution_rate) VALUES (?, ?)";

    private static final String UPDATE_SQL = "UPDATE asq_dilution_rates SET dilution_rate = ? WHERE id = ?";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_dilution_rates WHERE id = ?";

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_dilution_rates";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(DilutionRate dr) {
        Object[] objects = new Object[] {
            dr.getId(),
            dr.getDilution()
        };

        jdbcTemplate.update(INSERT_SQL, objects);

        // Returns the caller's id unchanged; no generated key is read back.
        return dr.getId();
    }

    @Override
    public int update(DilutionRate dr) {
        // Parameters follow UPDATE_SQL: the new dilution first, the id for the WHERE clause
        // second; returns rows changed, 0 when no row has that id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[] {
            dr.getDilution(),
            dr.getId()
        });
    }

    @Override
    public DilutionRate findById(Long id) {
        DilutionRate dr = null;
        try {
            // queryForObject throws when the query yields zero rows or more than one, and both
            // cases end up in the catch below.
            dr = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {
                id
            }, new DilutionRateMapper());
        }
        catch (DataAccessException ignored) {
            // Do nothing
        }

        // Still null if the query threw, so callers cannot tell a missing id from another database
        // error.
        return dr;
    }

    /**
     * Cached under allDilutionRates when Spring caching is enabled; later calls get the stored
     * list instead of a new query.
     */
    @Override
    @Cacheable("allDilutionRates")
    public List<DilutionRate> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DilutionRateMapper());
    }
}
