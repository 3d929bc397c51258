/*
 * Stores and reads links between a consumable and an animal type in asq_consumables_animal_types,
 * one row per pair. Lookups by a single consumable id go through the plain JdbcTemplate with a
 * positional parameter. The lookup by several ids uses the NamedParameterJdbcTemplate, because a
 * named parameter is what lets Spring expand a list inside the IN clause. Every read maps rows
 * with a fresh ConsumableAnimalTypeMapper, and update and findById throw
 * UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ConsumableAnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableAnimalTypeMapper;
import com.bralador.asq.database.entities.ConsumableAnimalType;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("consumableAnimalTypeDao")
public class JdbcConsumableAnimalTypeDao implements ConsumableAnimalTypeDao {

	// @formatter:off
	private static final String INSERT_SQL =                "INSERT INTO asq_consumables_animal_types (consumable_id, animal_type_id) VALUES (?, ?)";
	private static final String SELECT_ALL_RECORDS_SQL =    "SELECT * FROM asq_consumables_animal_types";
	private static final String SELECT_RECORDS_BY_CONSUMABLE_ID_SQL = "SELECT * FROM asq_consumables_animal_types WHERE consumable_id = ?";
	private static final String SELECT_RECORDS_BY_CONSUMABLE_IDS_SQL = "SELECT * FROM asq_consumables_animal_types WHERE consumable_id IN (:consumableIds)";
	private static final String DELETE_ALL_RECORDS_SQL =    "DELETE FROM asq_consumables_animal_types";	
	//@formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * This second template is used only by findByConsumableIds. Both templates are required
	 * injections, so the bean cannot be created without either one.
	 */
	@Autowired
	private NamedParameterJdbcTemplate namedJdbcTemplate;

	@Override
	public Long insert(ConsumableAnimalType record) {
		// The two ids are written as given, in the column order of INSERT_SQL. The method returns
		// null, so callers get no key or row count back.
		jdbcTemplate.update(INSERT_SQL, new Object[] { record.getConsumableId(), record.getAnimalTypeId() });
		return null;
	}

	@Override
	public int update(ConsumableAnimalType record) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public List<ConsumableAnimalType> getAllRecords() {
		// There is no ORDER BY, so the rows come back in whatever order the database returns them.
		// An empty table gives an empty list.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ConsumableAnimalTypeMapper());
	}

	@Override
	public ConsumableAnimalType findById(Long id) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public void deleteAllRecords() {
		// Removes every link row with one statement that takes no parameters.
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}

	@Override
	public List<ConsumableAnimalType> findByConsumableId(Long consumableId) {
		log.debug("calling findByConsumableId({})...", consumableId);
		// Returns an empty list when the consumable has no linked animal types.
		return jdbcTemplate.query(SELECT_RECORDS_BY_CONSUMABLE_ID_SQL, new ConsumableAnimalTypeMapper(), consumableId);
	}

	@Override
	public List<ConsumableAnimalType> findByConsumableIds(List<Long> consumableIds) {
		log.debug("calling findByConsumableIds({})...", consumableIds);

		final MapSqlParameterSource inQueryParams = new MapSqlParameterSource();
		// The whole list is bound as one named value, and Spring expands it into one placeholder
		// per element. For example, the ids [4, 7] produce consumable_id IN (?, ?) with 4 and 7
		// bound.
		inQueryParams.addValue("consumableIds", consumableIds);
		return namedJdbcTemplate.query(SELECT_RECORDS_BY_CONSUMABLE_IDS_SQL, inQueryParams, new ConsumableAnimalTypeMapper());
	}

}
