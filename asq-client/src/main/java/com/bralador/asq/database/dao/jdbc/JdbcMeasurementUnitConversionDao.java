/*
 * Writes and reads measurement_unit_conversion rows, each identified by a pair of from and to unit
 * ids and carrying a decimal conversion value. With no single id, the one-argument findById is
 * unsupported and lookups go through the two-id overload, which returns null on any data access
 * failure. Inserts and updates bind the entity's fields in placeholder order, and getAllRecords
 * returns every row unordered.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MeasurementUnitConversionDao;
import com.bralador.asq.database.dao.jdbc.mappers.MeasurementUnitConversionMapper;
import com.bralador.asq.database.entities.MeasurementUnitConversion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc implementation of the <code>MeasurementUnitConversionDao</code>.
 */
@Repository("measurementUnitConversionDao")
public class JdbcMeasurementUnitConversionDao implements MeasurementUnitConversionDao
{
	private static final String INSERT_SQL = "INSERT INTO measurement_unit_conversion (measurement_unit_from_id, measurement_unit_to_id, conversion_decimal_value) VALUES (?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE measurement_unit_conversion SET conversion_decimal_value = ? WHERE measurement_unit_from_id = ? AND measurement_unit_to_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM measurement_unit_conversion";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM measurement_unit_conversion WHERE measurement_unit_from_id = ? AND measurement_unit_to_id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(final MeasurementUnitConversion record)
	{
		// Order matches INSERT_SQL: from id, to id, then the conversion value.
		final Object[] objects = new Object[] {record.getMeasurementUnitFromId(), record.getMeasurementUnitToId(), record.getConversionValue()};

		jdbcTemplate.update(INSERT_SQL, objects);

		// Returns the constant 1 whatever was inserted, not a key or row count; the record's from
		// and to ids are what identify the new row.
		return 1L;
	}

	@Override
	public int update(final MeasurementUnitConversion record)
	{
		// The value comes first because it fills the SET placeholder, and the two ids fill the
		// WHERE clause; returns 0 when no row has that pair.
		return jdbcTemplate.update(UPDATE_SQL, record.getConversionValue(), record.getMeasurementUnitFromId(), record.getMeasurementUnitToId());
	}

	@Override
	public List<MeasurementUnitConversion> getAllRecords()
	{
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MeasurementUnitConversionMapper());
	}

	@Override
	public MeasurementUnitConversion findById(Long id)
	{
		// A single id cannot address a row keyed by two ids, so every call throws; lookups go
		// through findById(fromId, toId).
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public MeasurementUnitConversion findById(Long fromId, Long toId)
	{
		MeasurementUnitConversion record = null;

		try
		{
			// Binds from then to, so (a, b) and (b, a) are separate lookups. Any
			// DataAccessException, including duplicate rows or a failed connection, ends as null.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new MeasurementUnitConversionMapper(), new Object[] {fromId, toId});
		}
		catch (final DataAccessException e)
		{
			// Lookup failures yield null.
		}

		return record;
	}
}
