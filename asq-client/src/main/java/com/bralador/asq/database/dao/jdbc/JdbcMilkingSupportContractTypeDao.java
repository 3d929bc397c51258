/*
 * Writes and reads asq_milking_support_contract_types rows, each with a caller-assigned id, a
 * translation key and a default_contract_type value. Writes bind entity fields in placeholder
 * order, and reads use MilkingSupportContractTypeMapper. A failed single lookup is logged at warn
 * level and returns null rather than throwing.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MilkingSupportContractTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.MilkingSupportContractTypeMapper;
import com.bralador.asq.database.entities.MilkingSupportContractType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Jdbc implementation of the <code>MilkingSupportContractTypeDao</code>.
 */

@Repository("milkingSupportContractTypeDao")
public class JdbcMilkingSupportContractTypeDao implements MilkingSupportContractTypeDao
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcMilkingSupportContractTypeDao.class);

	/**
	 * The id column is written from the record, so the caller chooses ids, and insert returns that
	 * same id.
	 */
	private static final String INSERT_SQL = "INSERT INTO asq_milking_support_contract_types (id, translation_key_id, default_contract_type) VALUES (?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_milking_support_contract_types SET translation_key_id = ?, default_contract_type = ? WHERE id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_milking_support_contract_types ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_milking_support_contract_types WHERE id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(final MilkingSupportContractType record)
	{
		final Object[] objects = new Object[] {record.getId(), record.getTranslationKeyId(), record.getDefaultContractType()};

		jdbcTemplate.update(INSERT_SQL, objects);

		return record.getId();
	}

	@Override
	public int update(final MilkingSupportContractType record)
	{
		// Translation key and default_contract_type fill the SET placeholders and the id fills the
		// WHERE clause; returns the affected row count, which is 0 for an unknown id.
		return jdbcTemplate.update(UPDATE_SQL, record.getTranslationKeyId(), record.getDefaultContractType(), record.getId());
	}

	@Override
	public List<MilkingSupportContractType> getAllRecords()
	{
		// Rows come back ordered by id; no rows gives an empty list.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MilkingSupportContractTypeMapper());
	}

	@Override
	public MilkingSupportContractType findById(final Long id)
	{
		try
		{
			// Any DataAccessException, whether no row, several rows or a lost connection, is
			// logged with the id and ends in null, so callers cannot tell a missing id from a
			// database failure.
			return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {id}, new MilkingSupportContractTypeMapper());
		}
		catch (final DataAccessException exception)
		{
			LOGGER.warn("No result found for ID {}. {}", id, exception.getMessage());

			return null;
		}
	}

}
