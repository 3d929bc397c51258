/*
 * Writes and reads the links between consumables and component compatibility keys in
 * asq_consumable_component_compatibilities. Only insert, the full read and the full delete touch
 * the table, and update and findById throw UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ConsumableComponentCompatibilityDao;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableComponentCompatibilityMapper;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcConsumableComponentCompatibilityDao implements ConsumableComponentCompatibilityDao {

	// @formatter:off
	private static final String INSERT_SQL =                "INSERT INTO asq_consumable_component_compatibilities (consumable_id, component_compatibility_key_id) VALUES (?, ?)";
	private static final String DELETE_ALL_RECORDS_SQL =    "DELETE FROM asq_consumable_component_compatibilities";
	private static final String SELECT_ALL_RECORDS_SQL =    "SELECT * FROM asq_consumable_component_compatibilities";
	//@formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(ConsumableComponentCompatibility record) {
		// The array order must match the column list in INSERT_SQL: the consumable id first, then
		// the compatibility key id.
		Object[] objects = { record.getConsumableId(), record.getComponentCompatibilityKeyId() };
		jdbcTemplate.update(INSERT_SQL, objects);
		// Returns 1 whatever the statement affected, so the value is neither a generated key nor a
		// row count.
		return 1L;
	}

	@Override
	public int update(ConsumableComponentCompatibility record) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public ConsumableComponentCompatibility findById(Long id) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public List<ConsumableComponentCompatibility> getAllRecords() {
		// Each row becomes one record through a new mapper. The query has no ordering, and an
		// empty table yields an empty list.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ConsumableComponentCompatibilityMapper());
	}

	@Override
	public void deleteAllRecord() {
		// Empties the whole link table in one statement that takes no parameters.
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}
}
