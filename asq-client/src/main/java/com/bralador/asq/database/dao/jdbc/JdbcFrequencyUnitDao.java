/*
 * Maps frequency units to and from asq_frequency_units through a Spring JdbcTemplate, one fixed
 * SQL statement per method, with FrequencyUnitMapper building entities from rows. Ids are set by
 * the caller, and findById returns null rather than throwing.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.FrequencyUnitDao;
import com.bralador.asq.database.dao.jdbc.mappers.FrequencyUnitMapper;
import com.bralador.asq.database.entities.FrequencyUnit;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implementation of the DAO for frequency units.
 */
@Repository("frequencyUnitDao")
public class JdbcFrequencyUnitDao implements FrequencyUnitDao {
	// SQL
	private static final String INSERT_SQL = "INSERT INTO asq_frequency_units (id, description, translation_key_id) VALUES (?, ?, ?)";
	/**
	 * The id comes last so that update can bind it to the WHERE placeholder at the end.
	 */
	private static final String UPDATE_SQL = "UPDATE asq_frequency_units SET description = ?, translation_key_id = ? WHERE id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_frequency_units ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_frequency_units WHERE id = ?";

	// Spring template for queries
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(FrequencyUnit record) {
		final Object[] objects = { record.getId(), record.getDescription(), record.getTranslationKeyId() };
		jdbcTemplate.update(INSERT_SQL, objects);
		// Returns the caller-supplied id, because the insert writes that id rather than generating
		// one.
		return record.getId();
	}

	@Override
	public int update(FrequencyUnit record) {
		final Object[] objects = { record.getDescription(), record.getTranslationKeyId(), record.getId() };
		// This is the affected row count, so 0 means no row has this id.
		return jdbcTemplate.update(UPDATE_SQL, objects);
	}

	@Override
	public List<FrequencyUnit> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new FrequencyUnitMapper());
	}

	@Override
	public FrequencyUnit findById(Long id) {
		// Stays null unless exactly one row matches: queryForObject throws on zero or several
		// rows, and the catch swallows every DataAccessException, so a missing id and a database
		// error look the same to the caller.
		FrequencyUnit record = null;
		try {
			// re-use sql-mapping from the general query
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new FrequencyUnitMapper());
		} catch (DataAccessException e) {
			// ignore exception
		}
		return record;
	}

}
