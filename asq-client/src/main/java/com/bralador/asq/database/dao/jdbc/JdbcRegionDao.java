/*
 * Reads and writes regions in asq_regions through a JdbcTemplate, mapping rows with RegionMapper.
 * Ids come from the caller, not from a sequence. findById separates a missing row, which yields
 * null, from a duplicate id, which becomes a persistence exception.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.database.dao.RegionDao;
import com.bralador.asq.database.dao.jdbc.mappers.RegionMapper;
import com.bralador.asq.database.entities.Region;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("regionDao")
public class JdbcRegionDao implements RegionDao {

    private static final String INSERT_SQL = "INSERT INTO asq_regions ("
            + "id, country_id, translation_key_id, description, status"
            + ") VALUES (?, ?, ?, ?, ?)";

    private static final String UPDATE_SQL = "UPDATE asq_regions SET country_id = ?, translation_key_id = ?, description = ?, status = ? WHERE id = ?";
    /**
     * Sorted by country and then by description, so each country's regions come out together in
     * alphabetical order.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_regions ORDER BY country_id, description";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_regions WHERE id = ?";
            
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(Region region) {
        Object[] dataColumns = new Object[] { region.getId(), region.getCountryId(), region.getTranslationKeyId(), region.getDescription(), region.getStatus()};
        jdbcTemplate.update(INSERT_SQL, dataColumns);
        // Returns the caller-supplied id, because insert does not generate one.
        return region.getId();
    }
    
    @Override
    public int update(final Region region)
    {
        // Returns the update count, which is 0 when no region has the id.
        return jdbcTemplate.update(
                UPDATE_SQL,
                new Object [] 
		{ 
		    region.getCountryId(), 
		    region.getTranslationKeyId(), 
		    region.getDescription(),
		    region.getStatus(),
		    region.getId()
		} );
    }

    @Override
    public List<Region> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new RegionMapper());
    }

    @Override
    public Region findById(final Long id)
    {
	Region region = null;
	// Only result-size failures are handled here; any other data access exception reaches the
	// caller.
	try {
	    region = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object [] { id }, new RegionMapper());

	} catch (IncorrectResultSizeDataAccessException e) {
	    // queryForObject reports no row as an actual size of 0. For example, two rows with the
	    // same id give size 2 and fall to the else branch.
	    if (e.getActualSize() == 0) {
		return null;
	    } else {
		throw ExceptionFactory.createPersistenceException(e);
	    }
	}

	return region;
    }
}
