/*
 * Reads, inserts and deletes rows of asq_snapshot_assets_vms_instances and maps them to
 * SnapshotAssetVmsInstance with SnapshotAssetVmsInstanceMapper. Each row links a snapshot, a
 * subsystem, an asset ordnum and a VMS instance ordnum. A record with no id gets one from a
 * database sequence through DatabaseDao before the six-column insert. Customer deletion reaches
 * its rows through the snapshot and quotation tables, so it must run before the matching snapshots
 * are removed.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAssetVmsInstanceDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotAssetVmsInstanceMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotAssetVmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotAssetVmsInstanceDao")
public class JdbcSnapshotAssetVmsInstanceDao implements SnapshotAssetVmsInstanceDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotAssetVmsInstanceDao.class);

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_snapshot_assets_vms_instances WHERE id = ?";
    private static final String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * FROM asq_snapshot_assets_vms_instances WHERE "
            + "snapshot_id = ?";
    /**
     * Four-part lookup; because "= NULL" is never true in SQL, a null in any argument matches no
     * row.
     */
    private static final String SELECT_BY_PK_SQL = "SELECT * FROM asq_snapshot_assets_vms_instances WHERE "
            + "SNAPSHOT_ID = ? AND SUBSYSTEM_ID = ? AND ASSET_ORDNUM = ? AND VMS_INSTANCE_ORDNUM = ?";
    /**
     * The six placeholders are bound by position from insert; apart from id and the four key
     * columns, exclude_sub_system is the only value written.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_snapshot_assets_vms_instances (id, snapshot_id, "
            + "subsystem_id, asset_ordnum, vms_instance_ordnum, exclude_sub_system) VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Goes from the parent site id through asq_quotations to asq_snapshots; once those snapshot
     * rows are gone, this statement finds nothing to delete.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_snapshot_assets_vms_instances avi "
            + "WHERE avi.snapshot_id IN (SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN "
            + "(SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_assets_vms_instances";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_ASSET.getSequenceName());
    }

    @Override
    public SnapshotAssetVmsInstance findById(Long id) {
        LOGGER.debug("calling SnapshotAssetVmsInstance findById(id: {})", id);
        // Throws EmptyResultDataAccessException if no row has this id, and
        // IncorrectResultSizeDataAccessException if more than one does.
        return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new SnapshotAssetVmsInstanceMapper());
    }

    @Override
    public List<SnapshotAssetVmsInstance> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotAssetVmsInstance findById(id: {})", id);
        // Returns all rows for the snapshot with this id, or an empty list.
        return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[]{id}, new SnapshotAssetVmsInstanceMapper());
    }

    @Override
    public List<SnapshotAssetVmsInstance> findByDataPk(Long snapshotId, Long subsystemId, Integer assetOrdnum,
                                                       Integer vmsInstanceOrdnum) {
        LOGGER.debug("calling SnapshotAssetVmsInstance findByDataPk(snapshotId: {}, subsystemId: {}, "
                        + "assetOrdnum: {}, vmsInstanceOrdnum: {})", snapshotId, subsystemId, assetOrdnum,
                vmsInstanceOrdnum);
        // A list is returned, so no match or several matches do not throw.
        return jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[]{snapshotId, subsystemId, assetOrdnum,
                vmsInstanceOrdnum}, new SnapshotAssetVmsInstanceMapper());
    }

    @Override
    public Long insert(SnapshotAssetVmsInstance record) {
        LOGGER.debug("calling SnapshotAssetVmsInstance insert({})", record);
        // Only a null id is replaced with a new sequence value, and the record is updated so the
        // returned id and the record agree.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        Object[] objects = new Object[]{record.getId(), record.getSnapshotId(), record.getSubsystemId(),
                record.getAssetOrdnum(), record.getVmsInstanceOrdnum(), record.getExcludeSubSystem()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(SnapshotAssetVmsInstance record) {
        return 0;
    }

    @Override
    public List<SnapshotAssetVmsInstance> getAllRecords() {
        return null;
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // customerId is compared with q.quotation_parent_site_id.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    @Override
    public void deleteAllRecords() {
        // Unconditionally empties the table.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
