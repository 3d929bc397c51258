/*
 * Writes and reads pairs of mutually compatible consumables in
 * asq_consumable_consumable_compatibilities. Only insert, the full read and the full delete reach
 * the database, and update and findById throw UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ConsumableConsumableCompatibilityDao;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableConsumableCompatibilityMapper;
import com.bralador.asq.database.entities.ConsumableConsumableCompatibility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcConsumableConsumableCompatibilityDao implements ConsumableConsumableCompatibilityDao {

	// @formatter:off
	private static final String INSERT_SQL =                "INSERT INTO asq_consumable_consumable_compatibilities (consumable_id_1, consumable_id_2) VALUES (?, ?)";
	private static final String DELETE_ALL_RECORDS_SQL =    "DELETE FROM asq_consumable_consumable_compatibilities";
	private static final String SELECT_ALL_RECORDS_SQL =    "SELECT * FROM asq_consumable_consumable_compatibilities";
	//@formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(ConsumableConsumableCompatibility record) {
		// The ids are stored as given, with no reordering. Inserting (3, 5) and then (5, 3)
		// therefore sends two separate rows to the table, and nothing here treats them as the same
		// pair.
		Object[] objects = { record.getConsumableId1(), record.getConsumableId2() };
		jdbcTemplate.update(INSERT_SQL, objects);
		// Always returns 1, whatever the insert affected.
		return 1L;
	}

	@Override
	public int update(ConsumableConsumableCompatibility record) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public ConsumableConsumableCompatibility findById(Long id) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public List<ConsumableConsumableCompatibility> getAllRecords() {
		// Returns every pair without ordering, or an empty list if the table is empty.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ConsumableConsumableCompatibilityMapper());
	}

	@Override
	public void deleteAllRecord() {
		// Deletes all pairs at once.
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}
}
