/*
 * Reads, inserts and deletes rows of the asq_snapshot_assets table through Spring's JdbcTemplate,
 * and SnapshotAssetMapper turns each result row into a SnapshotAsset. When a record has no id,
 * insert takes one from the snapshot-asset database sequence via DatabaseDao and writes it onto
 * the record before binding the 34 column values. Customer deletion finds its rows by going
 * through asq_snapshots and asq_quotations, so it has to run while the owning snapshot rows still
 * exist.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAssetDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotAssetMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotAsset;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotAssetDao")
public class JdbcSnapshotAssetDao implements SnapshotAssetDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotAssetDao.class);

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_snapshot_assets WHERE id = ?";
    private static final String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * FROM asq_snapshot_assets WHERE snapshot_id = ?";
    /**
     * Matches on six columns, each with "= ?", so a null argument matches no row under SQL null
     * comparison and every part of the key has to be supplied.
     */
    private static final String SELECT_BY_PK_SQL = "SELECT * FROM asq_snapshot_assets WHERE snapshot_id = ? "
            + "AND ordnum = ? AND grouping_id = ? AND entity_id = ? AND is_additional = ? AND type = ?";
    /**
     * There are 34 columns and 34 placeholders, and insert binds its value array by position, so a
     * column added here needs its value at the same index in that array.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_snapshot_assets (id, snapshot_id, installation_date, "
            + "component_id, ordnum, parent_ordnum, grouping_id, type, consumable_id, consumable_type_id, "
            + "measurement_unit_id, quantity, supplementary_quantity, consumable_quantity, subsystem_id, "
            + "compatible_flag, request_interval_flag, requested_milkings_number, entity_id, exchange_interval, "
            + "is_additional, first_delivery_date, cleaning_interval_choice, cleaning_interval, cleaning_volume, "
            + "disinfection_volume, component_name, consumption_multiplier, dynamically_added, usage_start_month, "
            + "usage_end_month, first_year_only, uses_per_towel, requested_max_interval)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
            + "?, ?, ?, ?)";

    /**
     * Walks from the parent site id to its quotations, then to their snapshots, then to the
     * assets; if the snapshots are deleted first, the middle select returns nothing and no asset
     * row is removed.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_snapshot_assets a WHERE a.snapshot_id IN "
            + "(SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN "
            + "(SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_assets";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        // Asks DatabaseDao for the next value of the sequence named by
        // SequenceEnum.SNAPSHOT_ASSET; insert calls this only when the record has no id yet.
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_ASSET.getSequenceName());
    }

    @Override
    public SnapshotAsset findById(Long id) {
        LOGGER.debug("calling SnapshotAsset findById(), id: {}", id);
        // queryForObject expects exactly one row: it throws EmptyResultDataAccessException for an
        // unknown id and IncorrectResultSizeDataAccessException if several rows share it.
        return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new SnapshotAssetMapper());
    }

    @Override
    public List<SnapshotAsset> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotAsset findById(), id: {}", id);
        // Returns every asset of the snapshot with this id, or an empty list when it has none.
        return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[]{id}, new SnapshotAssetMapper());
    }

    @Override
    public List<SnapshotAsset> findByDataPk(Long snapshotId, Integer ordnum, Long groupId, Long entityId,
                                            Boolean additional, Integer assetType) {
        LOGGER.debug("calling SnapshotAsset findByDataPk(snapshotId: {}, ordnum: {}, groupId: {}, entityId: {}, "
                + "additional: {}, assetType: {})", snapshotId, ordnum, groupId, entityId, additional, assetType);
        // The result is a list, so zero or several matching rows come back without an exception.
        return jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[]{snapshotId, ordnum, groupId, entityId, additional,
                assetType}, new SnapshotAssetMapper());
    }

    @Override
    public Long insert(SnapshotAsset record) {
        LOGGER.debug("calling SnapshotAsset insert({})", record);
        // An id set by the caller is kept; only a null id draws a new sequence value, and it is
        // stored on the record itself.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        // Order follows INSERT_SQL, counting from zero: groupId binds to grouping_id at index 6,
        // assetType to type at index 7, and additional to is_additional at index 20.
        Object[] objects = new Object[]{record.getId(), record.getSnapshotId(), record.getInstallationDate(),
                record.getComponentId(), record.getOrdnum(), record.getParentOrdnum(), record.getGroupId(),
                record.getAssetType(), record.getConsumableId(), record.getConsumableTypeId(),
                record.getMeasurementUnitId(), record.getQuantity(), record.getSupplementaryQuantity(),
                record.getConsumableQuantity(), record.getSubsystemId(), record.getCompatibleFlag(),
                record.getRequestIntervalFlag(), record.getRequestedMilkingsNumber(), record.getEntityId(),
                record.getExchangeInterval(), record.getAdditional(), record.getFirstDeliveryDate(),
                record.getCleaningIntervalChoice(), record.getCleaningInterval(), record.getCleaningVolume(),
                record.getDisinfectionVolume(), record.getComponentName(), record.getConsumptionMultiplier(),
                record.getDynamicallyAdded(), record.getUsageStartMonth(), record.getUsageEndMonth(),
                record.getFirstYearOnly(), record.getUsesPerTowel(), record.getRequestedMaxInterval()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id that was written, whether the caller supplied it or it came from the
        // sequence.
        return record.getId();
    }

    @Override
    public int update(SnapshotAsset record) {
        return 0;
    }

    @Override
    public List<SnapshotAsset> getAllRecords() {
        return null;
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The customerId argument is bound to q.quotation_parent_site_id in the innermost select.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    @Override
    public void deleteAllRecords() {
        // Removes every row of the table with no condition; execute runs the statement without
        // bind parameters.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
