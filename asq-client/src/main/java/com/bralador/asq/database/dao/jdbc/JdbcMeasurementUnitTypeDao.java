/*
 * Writes and reads measurement_unit_types rows, each holding a caller-assigned id, a description
 * and a category. Insert and update bind the entity's three fields in placeholder order, reads are
 * mapped by MeasurementUnitTypeMapper, and findById returns null on any data access failure.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MeasurementUnitTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.MeasurementUnitTypeMapper;
import com.bralador.asq.database.entities.MeasurementUnitType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc implementation of the <code>MeasurementUnitTypeDao</code>.
 */
@Repository("measurementUnitTypeDao")
public class JdbcMeasurementUnitTypeDao implements MeasurementUnitTypeDao
{
	/**
	 * The id is supplied rather than generated, and insert returns it unchanged; a duplicate id
	 * makes the update call throw.
	 */
	private static final String INSERT_SQL = "INSERT INTO measurement_unit_types (measurement_unit_type_id, measurement_unit_type_descr, measurement_unit_category) VALUES (?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE measurement_unit_types SET measurement_unit_type_descr = ?, measurement_unit_category = ? WHERE measurement_unit_type_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM measurement_unit_types ORDER BY measurement_unit_type_id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM measurement_unit_types WHERE measurement_unit_type_id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(final MeasurementUnitType record)
	{
		final Object[] objects = new Object[] {record.getMeasurementUnitTypeId(), record.getMeasurementUnitTypeDescr(), record.getMeasurementUnitCategory()};

		jdbcTemplate.update(INSERT_SQL, objects);

		return record.getMeasurementUnitTypeId();
	}

	@Override
	public int update(final MeasurementUnitType record)
	{
		// Description and category fill the SET placeholders and the id fills the WHERE clause;
		// returns the number of rows changed, which is 0 if the id is unknown.
		return jdbcTemplate.update(UPDATE_SQL, record.getMeasurementUnitTypeDescr(), record.getMeasurementUnitCategory(), record.getMeasurementUnitTypeId());
	}

	@Override
	public List<MeasurementUnitType> getAllRecords()
	{
		// Ordered by type id; an empty table yields an empty list.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MeasurementUnitTypeMapper());
	}

	@Override
	public MeasurementUnitType findById(Long id)
	{
		MeasurementUnitType record = null;

		try
		{
			// No row, several rows or a connection failure all end as a null return.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new MeasurementUnitTypeMapper(), id);
		}
		catch (final DataAccessException e)
		{
			// Lookup failures yield null.
		}

		return record;
	}
}
