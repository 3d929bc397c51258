/*
 * Writes, updates and looks up district rows through a Spring JdbcTemplate, mapping results with
 * DistrictMapper. The record's own id is the key for both insert and update.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.database.dao.DistrictDao;
import com.bralador.asq.database.dao.jdbc.mappers.DistrictMapper;
import com.bralador.asq.database.entities.District;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("districtDao")
public class JdbcDistrictDao implements DistrictDao {
	// @formatter:off
	private static final String INSERT_SQL = "INSERT INTO asq_districts (id, region_id, translation_key_id, description, status)" +
											  " VALUES (?, ?, ?, ?, ?)";
	/**
	 * The id comes last because it binds to the WHERE clause, so update puts record.getId() at the
	 * end of its array.
	 */
	private static final String UPDATE_SQL = "UPDATE asq_districts SET" +
												" region_id = ?, translation_key_id = ?, description = ?, status = ?" +
												" WHERE id = ?";
	/**
	 * Sorted by region first, then by description within each region.
	 */
	private static final String SELECT_ALL_RECORDS_SQL =
			"SELECT * FROM asq_districts ORDER BY region_id, description";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_districts" +
												   " WHERE id = ?";
	// @formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(District record) {
		Object[] objects = new Object[] { record.getId(), record.getRegionId(), record.getTranslationKeyId(), record.getDescription(), record.getStatus() };
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(District record) {
		// Returns the affected row count, 0 when no district has the record's id.
		return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getRegionId(), record.getTranslationKeyId(), record.getDescription(), record.getStatus(), record.getId() });
	}

	@Override
	public List<District> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DistrictMapper());
	}

	@Override
	public District findById(Long id) {
		District district;
		try {
			// queryForObject needs exactly one row; any other row count raises
			// IncorrectResultSizeDataAccessException.
			district = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new DistrictMapper());
		} catch (IncorrectResultSizeDataAccessException icde) {
			// Zero rows means the id is unknown and gives null. Two or more rows for one id are
			// wrapped in a persistence exception. Other data access errors pass through unchanged.
			if (icde.getActualSize() == 0) {
				district = null;
			} else {
				throw ExceptionFactory.createPersistenceException(icde);
			}
		}
		return district;
	}
}
