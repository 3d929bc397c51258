/*
 * Stores and reads the rows that attach consumable types to a grouping, together with the
 * calculation settings for each: calculation type, input multiplier, measurement unit, consumption
 * interval and unit, and formula. Lists come back whole, single-row lookups log a failure and
 * return null, and deletion works per grouping. Update is not supported.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.GroupConsumableTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.GroupConsumableTypeMapper;
import com.bralador.asq.database.entities.GroupConsumableType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Database operations for the GroupConsumableType objects.
 */
@Repository("groupConsumableTypeDao")
public class JdbcGroupConsumableTypeDao implements GroupConsumableTypeDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcGroupConsumableTypeDao.class);

	// SQL
	private static final String INSERT_SQL = "INSERT INTO asq_groups_consumable_types (id, grouping_id, consumable_type_id, subsystem_id, calculation_type, multiply_by_input, measurement_unit_id, consumption_interval, consumption_unit, formula) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Ordered by grouping first and then by id, so the rows of one grouping sit next to each
	 * other.
	 */
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_groups_consumable_types ORDER BY grouping_id, id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_groups_consumable_types WHERE id = ?";
	private static final String SELECT_BY_GROUPING_SQL = "SELECT * FROM asq_groups_consumable_types WHERE grouping_id = ?";
	private static final String SELECT_BY_GROUP_AND_CONSUMABLE_TYPE_SQL = "SELECT * FROM asq_groups_consumable_types WHERE grouping_id = ? AND consumable_type_id = ?";
	private static final String DELETE_ALL_BY_GROUPING_SQL = "DELETE FROM asq_groups_consumable_types WHERE grouping_id = ?";

	// Spring template for queries
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(GroupConsumableType record) {
		// Ten values in the same order as the ten INSERT columns; the id comes from the record,
		// not from the database.
		final Object[] objects = { record.getId(), record.getGroupId(), record.getConsumableTypeId(),
				record.getSubsystemId(), record.getCalculationType(), record.isMultiplyByInput(),
				record.getMeasurementUnitId(), record.getConsumptionInterval(), record.getConsumptionUnit(),
				record.getFormula() };
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(GroupConsumableType record) {
		throw new UnsupportedOperationException("Update method is not supported.");
	}

	@Override
	public List<GroupConsumableType> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new GroupConsumableTypeMapper());
	}

	@Override
	public List<GroupConsumableType> getAllRecords(Long groupId) {
		// Unlike the no-argument getAllRecords, this query has no ORDER BY.
		return jdbcTemplate.query(SELECT_BY_GROUPING_SQL, new Object[] { groupId }, new GroupConsumableTypeMapper());
	}

	@Override
	public GroupConsumableType findById(Long id) {
		// Null unless exactly one row matches. No row logs a warning; any other data access error,
		// including more than one row, logs an error with its stack trace.
		GroupConsumableType record = null;
		// EmptyResultDataAccessException is caught before DataAccessException because it is a
		// subclass of it; in the reverse order the second catch would be unreachable, and Java
		// rejects that.
		try {
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new GroupConsumableTypeMapper());
		} catch (EmptyResultDataAccessException ex) {
			// query did not return a result
			LOGGER.warn("No record found for ID={}", ex.getMessage());
		} catch (DataAccessException ex) {
			// handle other errors
			LOGGER.error(ex.getMessage(), ex);
		}
		return record;
	}

	@Override
	public GroupConsumableType getRecordForGroupAndConsumableType(Long groupId, Long consumableTypeId) {
		GroupConsumableType record = null;
		try {
			// For example, two rows with the same grouping and consumable type make queryForObject
			// throw IncorrectResultSizeDataAccessException. That falls into the second catch, logs
			// an error and leaves the result null.
			record = jdbcTemplate.queryForObject(SELECT_BY_GROUP_AND_CONSUMABLE_TYPE_SQL,
					new Object[] { groupId, consumableTypeId }, new GroupConsumableTypeMapper());
		} catch (EmptyResultDataAccessException ex) {
			// query did not return a result
			LOGGER.warn("No record found for ID={}", ex.getMessage());
		} catch (DataAccessException ex) {
			// handle other errors
			LOGGER.error(ex.getMessage(), ex);
		}
		return record;
	}

	@Override
	public void deleteAllRecords(Long groupId) {
		// Removes every row of the grouping; the affected count that update returns is dropped.
		jdbcTemplate.update(DELETE_ALL_BY_GROUPING_SQL, new Object[] { groupId });
	}

}
