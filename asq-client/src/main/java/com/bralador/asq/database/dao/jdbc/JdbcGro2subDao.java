/*
 * Writes and reads the gro2subs rows that link a subsystem to a parent grouping at an order
 * number. The rows have no single id, so update and lookup by id throw
 * UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.Gro2subDao;
import com.bralador.asq.database.dao.jdbc.mappers.Gro2subSimpleMapper;
import com.bralador.asq.database.entities.Gro2sub;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implementation of the DAO for database table [gro2subs].
 */
@Repository
public class JdbcGro2subDao implements Gro2subDao {
	// SQL
	private static final String INSERT_SQL = "INSERT INTO gro2subs (gro2sub_parent_grouping_id, gro2sub_subsystem_id, gro2sub_ordnum) VALUES (?, ?, ?)";
	private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM gro2subs";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM gro2subs";

	// Spring template for queries
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(Gro2sub record) {
		// Values follow the INSERT column order: parent grouping, subsystem, then order number.
		final Object[] objects = { record.getParentGroupingId(), record.getSubsystemId(), record.getGro2subOrdnum() };
		jdbcTemplate.update(INSERT_SQL, objects);
		return 1L;
	}

	@Override
	public int update(Gro2sub record) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public Gro2sub findById(Long id) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public List<Gro2sub> getAllRecords() {
		// The query has no ORDER BY, so rows come back in whatever order the database returns
		// them.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new Gro2subSimpleMapper());
	}

	@Override
	public void deleteAllRecord() {
		// Runs the DELETE with no parameters, which empties the whole table.
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}

}
