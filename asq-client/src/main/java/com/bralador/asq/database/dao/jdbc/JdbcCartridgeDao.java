/*
 * Reads and writes cartridge rows in asq_cartridges through a shared JdbcTemplate, and builds
 * cartridge lists by joining each row to its consumable in v_consumables and, where one exists,
 * its measurement unit. Insert, update and lookup by ID touch only asq_cartridges. The list and
 * single-cartridge queries read the joined columns through CartridgeMapper and keep only
 * consumables whose status is 1. The two type-based lists go to the consumable DAO for sorting and
 * compatibility processing before they are returned, and three queries share one Spring cache
 * name.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.database.dao.CartridgeDao;
import com.bralador.asq.database.dao.ConsumableDao;
import com.bralador.asq.database.dao.jdbc.mappers.CartridgeBasicMapper;
import com.bralador.asq.database.dao.jdbc.mappers.CartridgeMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ConsumableComponentCompatibilityMapper;
import com.bralador.asq.database.entities.Cartridge;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableComponentCompatibility;
import com.bralador.asq.database.entities.ConsumableType;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.DependsOn;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * DependsOn makes Spring initialise the consumableDao bean before this one, and the type-based
 * list methods call into it.
 */
@Repository("cartridgeDao")
@DependsOn("consumableDao")
@Slf4j
public class JdbcCartridgeDao implements CartridgeDao {
    /**
     * The statement binds cartridge_id from the record, so the caller must assign the ID before
     * inserting.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_cartridges (cartridge_id, cartridge_consumable_id, cartridge_bfr_or_fda, cartridge_replace_frequency, cartridge_max_interval) VALUES (?, ?, ?, ?, ?)";
    /**
     * Parameters are in a different order from INSERT_SQL: the ID comes last because it fills the
     * WHERE clause.
     */
    private static final String UPDATE_SQL = "UPDATE asq_cartridges SET cartridge_consumable_id = ?, cartridge_bfr_or_fda = ?, cartridge_replace_frequency = ?, cartridge_max_interval = ? WHERE cartridge_id = ?";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_cartridges WHERE cartridge_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ConsumableDao consumableDao;

    @Override
    public Long insert(final Cartridge record) {
        // Array order must match the column list in INSERT_SQL.
        Object[] objects = new Object[] {
                record.getCartridgeId(),
                record.getConsumableId(),
                record.getBfrOrFda(),
                record.getReplaceFrequency(),
                record.getMaxInterval() };

        jdbcTemplate.update(INSERT_SQL, objects);

        // Returns the ID the caller supplied, not a value read back from the database.
        return record.getCartridgeId();
    }

    @Override
    public int update(final Cartridge record) {
        // Returns the affected row count, so 0 means no cartridge has that ID and nothing was
        // written.
        return jdbcTemplate.update(UPDATE_SQL, record.getConsumableId(), record.getBfrOrFda(), record.getReplaceFrequency(),
                record.getMaxInterval(), record.getCartridgeId());
    }

    @Override
    public Cartridge findById(final Long id) {
        try {
            // CartridgeBasicMapper reads only asq_cartridges columns, because this query has no
            // joins.
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new CartridgeBasicMapper(), id);
        } catch (DataAccessException e) {
            log.debug("Failed to fetch Cartridge with ID: {}", id, e);
            return null;
        }
    }

    /**
     * The result is cached under a key with no arguments, so after the first call later calls get
     * the stored list without querying. Nothing in this class evicts that list when insert or
     * update run.
     */
    @Override
    @Cacheable("cartrdiges")
    public List<Cartridge> getAllRecords() {
        // The INNER JOIN drops cartridges with no matching consumable. The LEFT JOIN keeps
        // cartridges whose consumable has no measurement unit and leaves those unit columns null.
        String sqlQuery = "SELECT c.*, v_consumables.*, v_measurement_units.* "
                + "FROM asq_cartridges c "
                + "INNER JOIN v_consumables ON v_consumables.consumable_id = c.cartridge_consumable_id "
                + "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
                + "WHERE v_consumables.consumable_status = 1 "
                + "ORDER BY c.cartridge_id";
        return jdbcTemplate.query(sqlQuery, new CartridgeMapper());
    }

    /**
     * Results are cached per argument pair. On a cache hit the body does not run, including the
     * compatibility call, and the list stored after the first call's processing is returned.
     */
    @Override
    @Cacheable("cartrdiges")
    public List<Cartridge> getLinkedCartridgesByConsumableType(ConsumableType consumableType, AssetModel asset) {
        String sqlQuery = "SELECT c.*, v_consumables.*, v_measurement_units.* "
                + "FROM asq_cartridges c "
                + "INNER JOIN v_consumables ON v_consumables.consumable_id = c.cartridge_consumable_id "
                + "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
                + "WHERE consumable_consumabletype_id = ? "
                + " and v_consumables.consumable_status = 1 "
                + "ORDER BY cartridge_id";
        Long typeId = consumableType.getConsumableTypeId();
        List<? extends Cartridge> cartridges = jdbcTemplate.query(sqlQuery, new CartridgeMapper(), typeId);
        // The list is handed over before it is returned, so the cached value is the processed
        // list.
        consumableDao.sortAndProcessCompatibility(asset, cartridges, consumableType);
        // The list was held with a wildcard type so it could be passed to
        // sortAndProcessCompatibility. The cast back is unchecked, and the elements are still the
        // Cartridge objects built by CartridgeMapper.
        return (List<Cartridge>) cartridges;
    }


    /**
     * Runs the same query as the asset variant, but the result is processed against the quotation
     * instead of an asset.
     */
    @Override
    @Cacheable("cartrdiges")
    public List<Cartridge> getCartridgesByConsumableType(ConsumableType consumableType, QuotationModel quotation) {
        String sqlQuery = "SELECT c.*, v_consumables.*, v_measurement_units.* "
                + "FROM asq_cartridges c "
                + "INNER JOIN v_consumables ON v_consumables.consumable_id = c.cartridge_consumable_id "
                + "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
                + "WHERE consumable_consumabletype_id = ? "
                + " and v_consumables.consumable_status = 1 "
                + "ORDER BY c.cartridge_id";
        Long typeId = consumableType.getConsumableTypeId();
        List<? extends Cartridge> cartridges = jdbcTemplate.query(sqlQuery, new CartridgeMapper(), typeId);
        consumableDao.sortAndProcessCompatibility(quotation, cartridges, consumableType);
        return (List<Cartridge>) cartridges;
    }

    @Override
    public Cartridge getCartridgeForConsumable(final Consumable consumable) {
        String sqlQuery = "SELECT c.*, v_consumables.*, v_measurement_units.* "
                + "FROM asq_cartridges c "
                + "INNER JOIN v_consumables ON v_consumables.consumable_id = c.cartridge_consumable_id "
                + "LEFT JOIN v_measurement_units ON measurement_unit_id = consumable_measurement_unit_id "
                + "WHERE c.cartridge_consumable_id = ? "
                + " and v_consumables.consumable_status = 1 ";
        Long consumableId = consumable.getConsumableId();
        List<Cartridge> cartridges = jdbcTemplate.query(sqlQuery, new CartridgeMapper(), consumableId);
        // Returns null when the consumable has no cartridge row or its status is not 1.
        if (cartridges.isEmpty()) {
            return null;
        }
        // If several rows match, the first is used, and with no ORDER BY the database decides
        // which one that is.
        return cartridges.get(0);
    }

    @Override
    public List<ConsumableComponentCompatibility> getCartridgeCompatibilitiesForComponent(
            final Long componentId, final Long groupId) {
        // Joining asq_cartridges limits the results to compatibilities of consumables that have a
        // cartridge row. Both the component and the group must match on the key table.
        String sqlQuery = "SELECT ccc.* FROM ASQ_CONSUMABLE_COMPONENT_COMPATIBILITIES ccc "
                + "JOIN ASQ_CARTRIDGES c ON ccc.CONSUMABLE_ID = c.CARTRIDGE_CONSUMABLE_ID "
                + "JOIN ASQ_COMPONENT_COMPATIBILITY_KEYS cck ON cck.ID = ccc.COMPONENT_COMPATIBILITY_KEY_ID "
                + "WHERE cck.COMPONENT_ID = ? AND cck.GROUP_ID = ?";
        return jdbcTemplate.query(sqlQuery, new ConsumableComponentCompatibilityMapper(), componentId, groupId);
    }
}
