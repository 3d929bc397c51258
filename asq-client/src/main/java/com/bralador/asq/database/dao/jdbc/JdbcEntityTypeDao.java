/*
 * Stores and reads entity type rows (id, type and translation key) through a Spring JdbcTemplate.
 * NamedParameterJdbcTemplate is used for the query that matches a list of types. Every read query
 * aliases its columns to the same three names so that one EntityTypeMapper serves them all. The
 * lookups swallow data access failures: the single-row finders return null, and the list finder
 * logs the error and returns an empty list.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.EntityTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.EntityTypeMapper;
import com.bralador.asq.database.entities.EntityType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository("entityTypeDao")
public class JdbcEntityTypeDao implements EntityTypeDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcEntityTypeDao.class);
	
	// @formatter:off
	private static final String INSERT_SQL = "INSERT INTO asq_entity_types (id, type, translation_key_id)" +
			" VALUES (?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_entity_types SET" +
			" type = ?, translation_key_id = ?" +
			" WHERE id = ?";
	/**
	 * The aliases entity_type_id, entity_type and entity_translation_key_id must stay identical
	 * across all four SELECT constants because they share EntityTypeMapper.
	 */
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT id AS entity_type_id, type AS entity_type, translation_key_id as entity_translation_key_id FROM asq_entity_types";
	
	private static final String SELECT_BY_ID_SQL = "SELECT id AS entity_type_id, type AS entity_type, translation_key_id as entity_translation_key_id FROM asq_entity_types" +
												   " WHERE id = ?";
	private static final String SELECT_BY_TYPE_SQL = "SELECT aet.id AS entity_type_id, aet.type AS entity_type, aet.translation_key_id as entity_translation_key_id FROM asq_entity_types aet" +
												      " WHERE aet.type = ?";
	/**
	 * The :types name is bound to a list. The named template expands it into one placeholder per
	 * element, so a list of three types becomes three placeholders.
	 */
	private static final String SELECT_BY_TYPES_SQL = "SELECT aet.id AS entity_type_id, aet.type AS entity_type, aet.translation_key_id as entity_translation_key_id FROM asq_entity_types aet" +
		      " WHERE aet.type in (:types)";
	// @formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Needed only for findByTypes, because the plain JdbcTemplate does not expand list parameters.
	 */
	@Autowired
	private NamedParameterJdbcTemplate namedJdbcTemplate;

	@Override
	public Long insert(EntityType record) {
		Object[] objects = new Object[] { record.getId(), record.getType(), record.getTranslationKeyId() };
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(EntityType record) {
		return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getType(), record.getTranslationKeyId(), record.getId() });
	}

	@Override
	public List<EntityType> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new EntityTypeMapper());
	}

	@Override
	public EntityType findById(Long id) {
		EntityType record;
		try {
			// Any DataAccessException gives null. This covers no row and more than one row, and
			// also database failures, so a caller cannot tell a missing id from an error.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new EntityTypeMapper());
		} catch (DataAccessException dae) {
			record = null;
		}
		return record;
	}

	@Override
	public EntityType findByType(String type) {
		EntityType record;
		try {
			// Follows findById: any failure, including several rows with the same type, gives
			// null.
			record = jdbcTemplate.queryForObject(SELECT_BY_TYPE_SQL, new Object[] { type }, new EntityTypeMapper());
		} catch (DataAccessException dae) {
			record = null;
		}
		return record;
	}

	@Override
	public List<EntityType> findByTypes(List<String> types) {
		// An empty list skips the query and returns an empty result. A null list fails here with a
		// NullPointerException.
		if (!types.isEmpty()) {
			try {
				SqlParameterSource inQueryParams = new MapSqlParameterSource("types", types);
				return namedJdbcTemplate.query(SELECT_BY_TYPES_SQL, inQueryParams, new EntityTypeMapper());
			} catch (DataAccessException exception) {
				// The error is logged and swallowed, so the caller gets the same empty list as for
				// "no matches".
				LOGGER.error(exception.getMessage(), exception);
			}
		}
		// A new list is built on each call, so callers may change it freely.
		return new ArrayList<EntityType>();
	}
}
