/*
 * Reads and writes consumable entity types in asq_consumable_entity_types. The caller supplies the
 * id on insert, so nothing here generates keys. The full list and the lookups by id are served
 * through Spring caches. findById and findByName turn any data access failure, including no
 * matching row or more than one, into null.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ConsumableEntityTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableEntityTypeMapper;
import com.bralador.asq.database.entities.ConsumableEntityType;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("consumableEntityTypeDao")
public class JdbcConsumableEntityTypeDao implements ConsumableEntityTypeDao {

	// @formatter:off
	private static final String INSERT_SQL =                "INSERT INTO asq_consumable_entity_types (id, type_name, translation_key_id) VALUES (?, ?, ?)";
	private static final String UPDATE_SQL =                "UPDATE asq_consumable_entity_types SET type_name = ?, translation_key_id = ? WHERE id = ?";	
	private static final String SELECT_ALL_RECORDS_SQL =    "SELECT * FROM asq_consumable_entity_types ORDER BY id";
	private static final String SELECT_BY_ID_SQL =          "SELECT * FROM asq_consumable_entity_types WHERE id = ?";
    private static final String SELECT_BY_NAME_SQL =        "SELECT * FROM asq_consumable_entity_types WHERE type_name = ?";
	//@formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(ConsumableEntityType record) {
		// The id comes from the record itself, and the method returns that same id.
		Object[] objects = { record.getId(), record.getTypeName(), record.getTranslationKeyId() };
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(ConsumableEntityType record) {
		// The parameters follow the SET clause and then the WHERE clause, so the id goes last. The
		// result is the number of rows changed, which is 0 when no row has that id.
		return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getTypeName(), record.getTranslationKeyId(), record.getId() });
	}

	/**
	 * The method takes no arguments, so the cache holds a single entry for the whole ordered list.
	 */
	@Cacheable("consumableEntityTypes")
	@Override
	public List<ConsumableEntityType> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ConsumableEntityTypeMapper());
	}

	/**
	 * Null results are not cached, so a missing id is queried again on the next call instead of
	 * returning a cached null.
	 */
	@Cacheable(value = "consumableEntityType", unless = "#result == null")
	@Override
	public ConsumableEntityType findById(Long id) {
		try {
			// queryForObject throws EmptyResultDataAccessException when no row matches and
			// IncorrectResultSizeDataAccessException when several match. Both are
			// DataAccessException subclasses, so both end in null.
			return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ConsumableEntityTypeMapper(), id);
		} catch (DataAccessException e) {
			log.debug("Failed to fetch ConsumableEntityType with ID: {}", id, e);
			return null;
		}
	}

    @Override
    public ConsumableEntityType findByName(String entityTypeName) {
        try {
            // Matches on type_name and, unlike findById, goes through no cache. Zero matches,
            // several matches or a failed query all give null.
            return jdbcTemplate.queryForObject(SELECT_BY_NAME_SQL, new ConsumableEntityTypeMapper(), entityTypeName);
        } catch (DataAccessException e) {
            log.debug("Failed to fetch ConsumableEntityType with ID: {}", entityTypeName, e);
            return null;
        }
    }

}
