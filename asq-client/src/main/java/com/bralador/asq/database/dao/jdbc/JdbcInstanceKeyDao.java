/*
 * Maps instance keys to and from asq_instance_keys through a Spring JdbcTemplate, one fixed
 * statement per method. Each key holds a name, a key value, an entity instance id and an entity
 * type id. Ids come from the caller, and findById hides every data access failure behind a null
 * result.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.InstanceKeyDao;
import com.bralador.asq.database.dao.jdbc.mappers.InstanceKeyMapper;
import com.bralador.asq.database.entities.InstanceKey;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implementation of the DAO for instance keys.
 */
@Repository("instanceKeyDao")
public class JdbcInstanceKeyDao implements InstanceKeyDao {
	// SQL
	private static final String INSERT_SQL = "INSERT INTO asq_instance_keys (id, name, instance_key, entity_instance_id, entity_type_id) VALUES (?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_instance_keys SET name = ?, instance_key = ?, entity_instance_id = ?, entity_type_id = ? WHERE id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_instance_keys";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_instance_keys WHERE id = ?";

	// Spring template for queries
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(InstanceKey record) {
		final Object[] objects = { record.getId(), record.getName(), record.getInstanceKey(),
				record.getEntityInstanceId(), record.getEntityTypeId() };
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(InstanceKey record) {
		// The id is bound last to match the WHERE placeholder at the end of UPDATE_SQL.
		final Object[] objects = { record.getName(), record.getInstanceKey(), record.getEntityInstanceId(),
				record.getEntityTypeId(), record.getId() };
		// Returns the affected row count, which is 0 when no row has the id.
		return jdbcTemplate.update(UPDATE_SQL, objects);
	}

	@Override
	public List<InstanceKey> getAllRecords() {
		// There is no ORDER BY, so row order is left to the database.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new InstanceKeyMapper());
	}

	@Override
	public InstanceKey findById(Long id) {
		// queryForObject throws when no row or more than one row matches. The catch discards every
		// DataAccessException, so all of these cases return null.
		InstanceKey record = null;
		try {
			// re-use sql-mapping from the general query
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new InstanceKeyMapper());
		} catch (DataAccessException e) {
			// ignore exception
		}
		return record;
	}

}
