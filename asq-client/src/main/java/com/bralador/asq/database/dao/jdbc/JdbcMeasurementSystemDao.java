/*
 * Writes and reads measurement_systems rows through the shared JdbcTemplate, mapping results with
 * MeasurementSystemMapper. Ids come from the caller on insert rather than from the database,
 * update rewrites only the translation key, and findById returns null on any data access failure.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MeasurementSystemDao;
import com.bralador.asq.database.dao.jdbc.mappers.MeasurementSystemMapper;
import com.bralador.asq.database.entities.MeasurementSystem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc implementation of the <code>MeasurementSystemDao</code>.
 */
@Repository("measurementSystemDao")
public class JdbcMeasurementSystemDao implements MeasurementSystemDao
{
	/**
	 * The caller supplies the id; a duplicate id makes the database reject the row and update
	 * throws a DataAccessException.
	 */
	private static final String INSERT_SQL = "INSERT INTO measurement_systems (measurement_system_id, translation_key_id) VALUES (?, ?)";
	private static final String UPDATE_SQL = "UPDATE measurement_systems SET translation_key_id = ? WHERE measurement_system_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM measurement_systems ORDER BY measurement_system_id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM measurement_systems WHERE measurement_system_id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(final MeasurementSystem record)
	{
		final Object[] objects = new Object[] {record.getMeasurementSystemId(), record.getTranslationKeyId()};

		jdbcTemplate.update(INSERT_SQL, objects);

		// Returns the id passed in, not a generated key, since the insert writes it as given.
		return record.getMeasurementSystemId();
	}

	@Override
	public int update(final MeasurementSystem record)
	{
		// Arguments follow the placeholder order, key first and then id; returns the affected row
		// count, which is 0 when no system has that id.
		return jdbcTemplate.update(UPDATE_SQL, record.getTranslationKeyId(), record.getMeasurementSystemId());
	}

	@Override
	public List<MeasurementSystem> getAllRecords()
	{
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MeasurementSystemMapper());
	}

	@Override
	public MeasurementSystem findById(Long id)
	{
		MeasurementSystem record = null;

		try
		{
			// Any DataAccessException is swallowed, not only an empty result, so a connection
			// error or duplicate rows look the same to callers as a missing id.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new MeasurementSystemMapper(), id);
		}
		catch (final DataAccessException e)
		{
			// Lookup failures yield null.
		}

		return record;
	}
}
