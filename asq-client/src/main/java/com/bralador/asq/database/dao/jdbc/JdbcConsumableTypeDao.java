/*
 * Manages consumable types in consumabletypes and offers separate deletes that remove everything
 * tied to consumable type id 13 from asq_assets, tubes, consumables and consumabletypes. The
 * removal methods are independent calls, so the caller sets their order. removeWashTubes must run
 * before removeWashTubeConsumables, because its subquery finds tubes through the consumables rows
 * that the latter deletes. findById returns null on any data access failure, and the lookup by
 * entity name joins through asq_consumable_entity_types.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ConsumableTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.AssetSimpleMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableTypeMapper;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.ConsumableType;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("consumableTypeDao")
public class JdbcConsumableTypeDao implements ConsumableTypeDao {

	// @formatter:off
	private static final String INSERT_SQL =                    "INSERT INTO consumabletypes (consumabletype_id, translation_key_id, consumable_entity_type_id) VALUES (?, ?, ?)";
	private static final String UPDATE_SQL =                    "UPDATE consumabletypes SET translation_key_id = ?, consumable_entity_type_id = ? WHERE consumabletype_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL =        "SELECT * FROM consumabletypes ORDER BY consumabletype_id";
	private static final String SELECT_BY_ID_SQL =              "SELECT * FROM consumabletypes WHERE consumabletype_id = ?";
	/**
	 * Filters by the entity type's name rather than its id by joining on
	 * consumable_entity_type_id. Only consumabletypes columns are returned, sorted by consumable
	 * type id.
	 */
	private static final String SELECT_RECORDS_BY_ENTITY_SQL =  "SELECT ct.* FROM consumabletypes ct JOIN asq_consumable_entity_types cet ON cet.id = ct.consumable_entity_type_id WHERE cet.type_name = ? ORDER BY ct.consumabletype_id";

	private static final String SELECT_WASH_TUBE_ASSETS_SQL = "SELECT * FROM asq_assets WHERE asset_consumable_type_id = ?";

	private static final String DELETE_WASH_TUBE_ASSETS_SQL =   "DELETE FROM asq_assets WHERE asset_consumable_type_id = ?";
	/**
	 * The subquery collects the ids of consumables of the given type. If those consumables are
	 * already gone, it matches nothing and the tubes stay.
	 */
	private static final String DELETE_WASH_TUBES_SQL =         "DELETE FROM tubes WHERE tube_consumable_id IN (SELECT consumable_id FROM consumables WHERE consumable_consumabletype_id = ?)";
	private static final String DELETE_WASH_TUBE_CONSUMABLES_SQL = "DELETE FROM consumables WHERE consumable_consumabletype_id = ?";
	private static final String DELETE_WASH_TUBE_CONSUMABLE_TYPE_SQL = "DELETE FROM consumabletypes WHERE consumabletype_id = ?";

	//@formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(ConsumableType record) {
		Object[] objects = { record.getConsumableTypeId(), record.getTranslationKeyId(), record.getConsumableEntityTypeId() };
		jdbcTemplate.update(INSERT_SQL, objects);
		// The id is supplied by the caller and returned unchanged.
		return record.getConsumableTypeId();
	}

	@Override
	public int update(ConsumableType record) {
		// The type id goes last to match the WHERE clause. The result is the count of changed
		// rows, which is 0 if the id does not exist.
		return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getTranslationKeyId(), record.getConsumableEntityTypeId(), record.getConsumableTypeId() });
	}

	@Override
	public List<ConsumableType> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ConsumableTypeMapper());
	}

	@Override
	public ConsumableType findById(Long id) {
		try {
			// Returns null when no row or several rows match, because both cases throw a
			// DataAccessException.
			return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ConsumableTypeMapper(), id);
		} catch (DataAccessException e) {
			log.debug("Failed to fetch ConsumableType with ID: {}", id, e);
			return null;
		}
	}

	@Override
	public List<ConsumableType> getTypesByConsumableTypeEntity(String consumableTypeEntity) {
		// Returns an empty list when no entity type has that name.
		return jdbcTemplate.query(SELECT_RECORDS_BY_ENTITY_SQL, new ConsumableTypeMapper(), consumableTypeEntity);
	}

	// 13 is the consumable type id of wash tubes
	@Override
	public List<Asset> getWashTubeAssets() {
		// Each asset is mapped with AssetSimpleMapper. An empty list means no asset refers to that
		// type.
		return jdbcTemplate.query(SELECT_WASH_TUBE_ASSETS_SQL, new AssetSimpleMapper(), 13);
	}

	@Override
	public void removeWashTubeAssets() {
		// The count of deleted rows is discarded, so callers cannot tell whether anything was
		// removed.
		jdbcTemplate.update(DELETE_WASH_TUBE_ASSETS_SQL, 13);
	}

	@Override
	public void removeWashTubes() {
		jdbcTemplate.update(DELETE_WASH_TUBES_SQL, 13);
	}

	@Override
	public void removeWashTubeConsumables() {
		jdbcTemplate.update(DELETE_WASH_TUBE_CONSUMABLES_SQL, 13);
	}

	@Override
	public void removeWashTubeConsumableType() {
		// Run this last in the sequence, after the assets and consumables that reference the type
		// have been removed.
		jdbcTemplate.update(DELETE_WASH_TUBE_CONSUMABLE_TYPE_SQL, 13);
	}
}
