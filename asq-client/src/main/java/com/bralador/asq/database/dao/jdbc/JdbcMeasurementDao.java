/*
 * Reads measurement systems, measurement units and unit conversions through the shared
 * JdbcTemplate, turning rows into entities with the mapper classes. The unit lookups by type all
 * lead to one private method that queries v_measurement_units by type id and system id. The
 * one-argument variants take the system from the UserSession singleton, while the two-id variant
 * loads the system by id first. Single-row lookups return null when no row matches, and list
 * queries return an empty list. The system list and single systems are marked @Cacheable, so
 * repeated calls can be answered from a cache instead of the database.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.dao.MeasurementDao;
import com.bralador.asq.database.dao.jdbc.mappers.MeasurementSystemMapper;
import com.bralador.asq.database.dao.jdbc.mappers.MeasurementUnitConversionMapper;
import com.bralador.asq.database.dao.jdbc.mappers.MeasurementUnitCustomMapper;
import com.bralador.asq.database.entities.MeasurementSystem;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.MeasurementUnitConversion;
import com.bralador.asq.database.entities.MeasurementUnitType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc implementation of the <code>MeasurementDao</code>.
 */
@Repository("measurementDao")
public class JdbcMeasurementDao implements MeasurementDao
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcMeasurementDao.class);

	/**
	 * Injected by Spring and used by every query in this class; an instance built directly with
	 * new leaves it null.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private static final String SELECT_ALL_MEASUREMENT_SYSTEMS_SQL = "SELECT * FROM measurement_systems";
	private static final String SELECT_MEASUREMENT_SYSTEM_BY_ID_SQL = "SELECT * FROM measurement_systems WHERE measurement_system_id = ?";
	/**
	 * Expects one row per type and system pair. queryForObject turns no rows into the null return
	 * below, but more than one row raises IncorrectResultSizeDataAccessException, which is not
	 * caught.
	 */
	private static final String SELECT_MEASUREMENT_UNIT_SQL = "SELECT * FROM v_measurement_units WHERE measurement_unit_type_id = ? and measurement_system_id = ?";
	private static final String SELECT_MEASUREMENT_UNIT_BY_ID_SQL = "SELECT * FROM v_measurement_units WHERE measurement_unit_id = ?";
	private static final String SELECT_ALL_STANDARD_MEASUREMENT_UNITS_SQL = "SELECT * FROM v_measurement_units WHERE measurement_unit_type_id = ?";
	private static final String SELECT_ALL_CATEGORY_MEASUREMENT_UNITS_SQL = "SELECT * FROM v_measurement_units WHERE measurement_unit_category = ?";
	private static final String SELECT_MEASUREMENT_CONVERSION_SQL = "SELECT * FROM measurement_unit_conversion WHERE measurement_unit_from_id = ? and measurement_unit_to_id = ?";

	@Override
	// Cache the list result.
	@Cacheable("allMeasurements")
	public List<MeasurementSystem> getAvailableMeasurementSystems()
	{
		// Cached under "allMeasurements" with no arguments, so calls after the first can return
		// the same cached list; an empty table gives an empty list.
		return jdbcTemplate.query(SELECT_ALL_MEASUREMENT_SYSTEMS_SQL, new MeasurementSystemMapper());
	}

	@Override
	// Cache the individual results.
	@Cacheable("measurement")
	public MeasurementSystem getMeasurementSystem(final Long id)
	{
		MeasurementSystem measurementSystem = null;

		try
		{
			// Only the no-row case is caught, so several rows or other DataAccessExceptions
			// propagate. Results are cached per id in the "measurement" cache.
			measurementSystem = jdbcTemplate.queryForObject(SELECT_MEASUREMENT_SYSTEM_BY_ID_SQL, new MeasurementSystemMapper(), id);
		}
		catch (final EmptyResultDataAccessException ex)
		{
			LOGGER.error("No matches", ex.getMessage());
			LOGGER.debug(ex.getMessage(), ex);
		}

		return measurementSystem;
	}

	@Override
	public MeasurementUnit getStandardLengthUnit()
	{
		// Resolved in the session's current measurement system, so the same call can return a
		// different unit once the session holds another system.
		return getMeasurementUnit(MeasurementUnit.LENGTH_UNIT);
	}

	@Override
	public MeasurementUnit getStandardWeightUnit()
	{
		return getMeasurementUnit(MeasurementUnit.WEIGHT_UNIT);
	}

	@Override
	public MeasurementUnit getStandardVolumeUnit()
	{
		return getMeasurementUnit(MeasurementUnit.VOLUME_UNIT);
	}

	@Override
	public MeasurementUnit getStandardDensityUnit()
	{
		return getMeasurementUnit(MeasurementUnit.DENSITY_UNIT);
	}

	@Override
	public MeasurementUnit getMeasurementUnit(final Long measurementUnitTypeId)
	{
		// Read from the session on every call rather than stored. The private overload reads this
		// system's id, so the session must already hold a measurement system.
		final MeasurementSystem measurementSystem = UserSession.getInstance().getMeasurementSystem();
		final MeasurementUnitType measurementUnitType = new MeasurementUnitType(measurementUnitTypeId);

		return getMeasurementUnit(measurementUnitType, measurementSystem);
	}

	@Override
	public MeasurementUnit getMeasurementUnit(final Long measurementUnitTypeId, final Long measurementSystemId)
	{
		final MeasurementUnitType measurementUnitType = new MeasurementUnitType(measurementUnitTypeId);
		// The id must name an existing system: an unknown id gives null here, and the private
		// overload then reads the id from that value.
		final MeasurementSystem measurementSystem = getMeasurementSystem(measurementSystemId);

		return getMeasurementUnit(measurementUnitType, measurementSystem);
	}

	private MeasurementUnit getMeasurementUnit(final MeasurementUnitType measurementUnitType, final MeasurementSystem measurementSystem)
	{
		// Order must follow the placeholders in SELECT_MEASUREMENT_UNIT_SQL, type id first and
		// then system id; both arguments must be non-null because their ids are read here.
		final Object[] objects = new Object[] {measurementUnitType.getMeasurementUnitTypeId(), measurementSystem.getMeasurementSystemId()};

		MeasurementUnit measurementUnit = null;

		try
		{
			measurementUnit = jdbcTemplate.queryForObject(SELECT_MEASUREMENT_UNIT_SQL, new MeasurementUnitCustomMapper(), objects);
		}
		catch (final EmptyResultDataAccessException e)
		{
			// The toString values of the type and system fill the placeholders, and the method
			// then returns null.
			LOGGER.error("No such measurement unit {} in {}", measurementUnitType, measurementSystem);
		}

		return measurementUnit;
	}

	@Override
	public MeasurementUnit findMeasurementUnitById(final Long id)
	{
		MeasurementUnit measurementUnit = null;

		try
		{
			// Looks the unit up in the view by its own id; a missing id gives null, while
			// duplicate rows raise an exception that is not caught.
			measurementUnit = jdbcTemplate.queryForObject(SELECT_MEASUREMENT_UNIT_BY_ID_SQL, new MeasurementUnitCustomMapper(), id);
		}
		catch (final EmptyResultDataAccessException ex)
		{
			LOGGER.error("No matches", ex.getMessage());
			LOGGER.debug(ex.getMessage(), ex);
		}

		return measurementUnit;
	}

	@Override
	public List<MeasurementUnit> getAvailableStandardMeasurementUnits(final Long measurementUnitType)
	{
		final Object[] objects = new Object[] {measurementUnitType};

		// Filters only by type id, not by system, so units of that type from every measurement
		// system are returned; no match gives an empty list.
		return jdbcTemplate.query(SELECT_ALL_STANDARD_MEASUREMENT_UNITS_SQL, objects, new MeasurementUnitCustomMapper());
	}

	@Override
	public List<MeasurementUnit> getAvailableCategoryMeasurementUnits(final Long measurementCategory)
	{
		final Object[] objects = new Object[] {measurementCategory};

		// Filters the view on its measurement_unit_category column; no match gives an empty list.
		return jdbcTemplate.query(SELECT_ALL_CATEGORY_MEASUREMENT_UNITS_SQL, objects, new MeasurementUnitCustomMapper());
	}

	@Override
	public MeasurementUnitConversion getMeasurementConversion(final Long measurementUnitFromId, final Long measurementUnitToId)
	{
		final Object[] objects = new Object[] {measurementUnitFromId, measurementUnitToId};

		MeasurementUnitConversion measurementUnitConversion = null;

		try
		{
			// Conversions are directional. The ids bind in from, to order, so swapping them looks
			// up the reverse pair, which may have no row and then yields null.
			measurementUnitConversion = jdbcTemplate.queryForObject(SELECT_MEASUREMENT_CONVERSION_SQL, new MeasurementUnitConversionMapper(), objects);
		}
		catch (final EmptyResultDataAccessException ex)
		{
			LOGGER.error("No matches", ex.getMessage());
			LOGGER.debug(ex.getMessage(), ex);
		}

		return measurementUnitConversion;
	}
}
