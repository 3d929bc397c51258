/*
 * Writes and reads measurement_units rows through the shared JdbcTemplate. Reads join
 * measurement_unit_types, so each mapped unit also carries its type description and category.
 * Writes touch only the base table, so those two joined fields play no part in insert or update.
 * Ids are chosen by the caller, and findById returns null on any data access failure.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MeasurementUnitDao;
import com.bralador.asq.database.dao.jdbc.mappers.MeasurementUnitMapper;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc implementation of the <code>MeasurementUnitDao</code>.
 */
@Repository("measurementUnitDao")
public class JdbcMeasurementUnitDao implements MeasurementUnitDao
{
	private static final String INSERT_SQL = "INSERT INTO measurement_units (measurement_unit_id, short_name_translation_key_id, full_name_translation_key_id, measurement_system_id, "
			+ "measurement_unit_type_id) VALUES (?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE measurement_units SET short_name_translation_key_id = ?, full_name_translation_key_id = ?, measurement_system_id = ?, "
			+ "measurement_unit_type_id = ? WHERE measurement_unit_id = ?";
	/**
	 * The LEFT JOIN keeps units whose type id has no row in measurement_unit_types; their type
	 * description and category come back as null.
	 */
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT mu.*, mut.measurement_unit_type_descr, mut.measurement_unit_category FROM measurement_units mu LEFT JOIN "
			+ "measurement_unit_types mut ON mu.measurement_unit_type_id = mut.measurement_unit_type_id ORDER BY measurement_unit_id";
	private static final String SELECT_BY_ID_SQL = "SELECT mu.*, mut.measurement_unit_type_descr, mut.measurement_unit_category FROM measurement_units mu LEFT JOIN "
			+ "measurement_unit_types mut ON mu.measurement_unit_type_id = mut.measurement_unit_type_id WHERE measurement_unit_id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(final MeasurementUnit record)
	{
		// getTranslationKeyId feeds the short-name column and getFullNameTranslationKeyId the
		// full-name column; the id comes from the caller and is returned below unchanged.
		final Object[] objects = new Object[] {record.getMeasurementUnitId(), record.getTranslationKeyId(), record.getFullNameTranslationKeyId(),
				record.getMeasurementSystemId(), record.getMeasurementUnitTypeId()};

		jdbcTemplate.update(INSERT_SQL, objects);

		return record.getMeasurementUnitId();
	}

	@Override
	public int update(final MeasurementUnit record)
	{
		// Argument order follows UPDATE_SQL: the four SET columns, then the unit id for the WHERE
		// clause. Returns the affected row count, which is 0 for an unknown id.
		return jdbcTemplate.update(UPDATE_SQL, record.getTranslationKeyId(), record.getFullNameTranslationKeyId(), record.getMeasurementSystemId(),
				record.getMeasurementUnitTypeId(), record.getMeasurementUnitId());
	}

	@Override
	public List<MeasurementUnit> getAllRecords()
	{
		// Uses MeasurementUnitMapper over the joined columns, unlike JdbcMeasurementDao, which
		// reads v_measurement_units with MeasurementUnitCustomMapper.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MeasurementUnitMapper());
	}

	@Override
	public MeasurementUnit findById(Long id)
	{
		MeasurementUnit record = null;

		try
		{
			// Any DataAccessException, not just a missing row, results in null.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new MeasurementUnitMapper(), id);
		}
		catch (final DataAccessException e)
		{
			// Lookup failures yield null.
		}

		return record;
	}
}
