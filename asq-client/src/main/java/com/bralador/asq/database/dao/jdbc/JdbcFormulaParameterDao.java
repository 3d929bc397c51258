/*
 * Inserts, updates and reads formula parameters in asq_formula_parameters, taking the id from the
 * record. Every read shares one select that left-joins the parameter's instance key and that key's
 * entity type, renaming columns so that FormulaParameterMapper can tell the parameter, key and
 * type name columns apart; lookups by id or by key only add a WHERE clause.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.FormulaParameterDao;
import com.bralador.asq.database.dao.jdbc.mappers.FormulaParameterMapper;
import com.bralador.asq.database.entities.FormulaParameter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("formulaParameterDao")
public class JdbcFormulaParameterDao implements FormulaParameterDao {

	private static final String INSERT_SQL =
		"INSERT INTO asq_formula_parameters (id, name, parameter_key, instance_key_id) " +
		"VALUES (?, ?, ?, ?)";

	private static final String UPDATE_SQL =
		"UPDATE asq_formula_parameters SET " +
		"name = ?, " +
		"parameter_key = ?, " +
		"instance_key_id = ? " +
		"WHERE id = ?";
	
	/**
	 * The aliases separate the three tables' ID and NAME columns; the left joins keep parameters
	 * that have no instance key or entity type.
	 */
	private static final String SELECT_ALL_SQL =
			"SELECT afp.ID AS PARAMETER_ID, afp.NAME AS PARAMETER_NAME, afp.PARAMETER_KEY, afp.INSTANCE_KEY_ID, " +
			"aik.NAME AS INSTANCE_KEY_NAME, aik.INSTANCE_KEY, aik.ENTITY_INSTANCE_ID, aik.ENTITY_TYPE_ID, " +
			"aet.TYPE AS ENTITY_TYPE, aet.TRANSLATION_KEY_ID AS ENTITY_TRANSLATION_KEY_ID " +
			"from ASQ_FORMULA_PARAMETERS afp " +
			"LEFT JOIN ASQ_INSTANCE_KEYS aik ON afp.INSTANCE_KEY_ID = aik.ID " +
			"LEFT JOIN ASQ_ENTITY_TYPES aet ON aik.ENTITY_TYPE_ID = aet.ID";
			
	private static final String SELECT_BY_ID_SQL =
			SELECT_ALL_SQL + " WHERE afp.ID = ?";
	
	private static final String SELECT_BY_PARAMETER_KEY_SQL =
			SELECT_ALL_SQL + " WHERE afp.PARAMETER_KEY = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(FormulaParameter record) {
		Object[] objects = {record.getId(), record.getName(), record.getParameterKey(), record.getInstanceKeyId()};
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(FormulaParameter record) {
		// The id is bound last, matching the WHERE placeholder in UPDATE_SQL.
		return jdbcTemplate.update(UPDATE_SQL, record.getName(), record.getParameterKey(), record.getInstanceKeyId(), record.getId());
	}

	@Override
	public List<FormulaParameter> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_SQL, new FormulaParameterMapper());
	}

	@Override
	public FormulaParameter findById(Long id) {
		FormulaParameter record = null;
		try {
			// A missing row or any other DataAccessException gives null.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new FormulaParameterMapper(), id);
		} catch (DataAccessException e) {
			// no matching parameter; null is returned
		}
		return record;
	}

	@Override
	public FormulaParameter findByParameterKey(String parameterKey) {
		// A list query is used here, so no match returns null and several matching rows return the
		// first one without an exception; with no ORDER BY, which row comes first is up to the
		// database.
		List<FormulaParameter> formulaParameters = jdbcTemplate.query(SELECT_BY_PARAMETER_KEY_SQL, new FormulaParameterMapper(), parameterKey);
		if (!formulaParameters.isEmpty()) {
			return formulaParameters.get(0);
		}
		return null;
	}


}
