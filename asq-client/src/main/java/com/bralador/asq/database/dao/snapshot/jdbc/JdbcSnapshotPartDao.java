/*
 * Stores and reads the parts of a snapshot in asq_snapshot_parts through Spring's JdbcTemplate,
 * turning rows into entities with SnapshotPartMapper. insert fills a missing id from the part
 * sequence through DatabaseDao and stores a missing requested max interval as zero before binding
 * fifteen values. Rows can be read by row id, by snapshot id, or by a seven-column natural key.
 * They can be deleted per customer, via quotation and snapshot, or all at once. The JdbcTemplate
 * and DatabaseDao are field-injected and shared by every method.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotPartDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotPartMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotPart;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation class of the {@link SnapshotPartDao}.
 */
@Repository("snapshotPartDao")
public class JdbcSnapshotPartDao implements SnapshotPartDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotMaintenanceVisitDao.class);

    private static final String SELECT_BY_ID_SQL =
            "SELECT * FROM asq_snapshot_parts WHERE id = ?";
    private static final String SELECT_BY_SNAPSHOT_ID_SQL =
            "SELECT * FROM asq_snapshot_parts WHERE snapshot_id = ?";

    /**
     * Seven placeholders in the order snapshot, part, group, component, asset ordnum, subsystem,
     * service task; findByDataPk binds its arguments in that same order.
     */
    private static final String SELECT_BY_PK_SQL =
            "SELECT * FROM asq_snapshot_parts WHERE snapshot_id = ? AND part_id = ? AND group_id = ? AND" +
            " component_id = ? AND asset_ordnum = ? AND subsystem_id = ? AND service_task_id = ?";

    /**
     * Fifteen columns matched one-to-one by the array built in insert; requested_max_interval is
     * the fourteenth.
     */
    public static final String INSERT_SQL =
            "INSERT INTO asq_snapshot_parts (id, snapshot_id, part_id, requested_service_interval, " +
            "discount_price, group_id, component_id, asset_ordnum, subsystem_id, service_task_id, " +
            "frequency_unit_id, requested_fixed_schedule, requested_one_time, requested_max_interval, requested_optional) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Walks from the customer's quotations (quotation_parent_site_id) to their snapshots, and
     * removes only parts belonging to those snapshots.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_snapshot_parts p WHERE p.snapshot_id IN" +
            " (SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN" +
            " (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";
    /**
     * No WHERE clause, so every part row in the table is removed.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_parts";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;


    /**
     * Finds the next valid ID in the database that can be used to populate the Primary Key column
     * for Snapshot Parts table.
     * @return the next valid ID
     */
    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_PART.getSequenceName());
    }


    @Override
    public SnapshotPart findById(Long id) {
        LOGGER.debug("calling SnapshotPart findById(id: {})", id);
        // Throws Spring's EmptyResultDataAccessException if the id is absent, and
        // IncorrectResultSizeDataAccessException if it matches more than one row.
        SnapshotPart result = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id},
                new SnapshotPartMapper());
        return result;
    }


    @Override
    public List<SnapshotPart> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotPart findById(id: {})", id);
        // Yields an empty list when the snapshot has no parts.
        List<SnapshotPart> result = jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[] {id},
                new SnapshotPartMapper());
        return result;
    }


    @Override
    public List<SnapshotPart> findByDataPk(Long snapshotId, Long partId, Long groupId, Long componentId,
                                                     Integer assetOrdnum, Integer subsystemId, Integer serviceTaskId) {
        LOGGER.debug("calling SnapshotPart findByDataPk(snapshotId: {}, partId: {}, groupId: {}, componentId: {}, " +
                "assetOrdnum: {}, subsystemId: {}, serviceTaskId: {})", snapshotId, partId, groupId,
                componentId, assetOrdnum, subsystemId, serviceTaskId);
        // Returns a list because the seven key columns are not shown to be unique; callers must
        // handle zero or several matches.
        List<SnapshotPart> result = jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[]
                {snapshotId, partId, groupId, componentId, assetOrdnum, subsystemId, serviceTaskId},
                new SnapshotPartMapper());
        return result;
    }


    @Override
    public Long insert(SnapshotPart record) {
        LOGGER.debug("calling SnapshotPart insert({})", record);
        // A caller-supplied id is kept as is; only a null id draws a new value, which is then set
        // on the passed record.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        // a missing max interval is stored as 0
        int requestedMaxInterval = record.getRequestedMaxInterval() != null ? record.getRequestedMaxInterval(): 0;

        // requestedMaxInterval replaces the raw getter in the fourteenth slot; for example, a null
        // getter value is bound as 0, not as SQL NULL. Other nullable wrappers are passed through
        // as they are.
        Object[] objects = {record.getId(), record.getSnapshotId(), record.getPartId(),
                record.getRequestedServiceInterval(), record.getDiscountPrice(), record.getGroupId(),
                record.getComponentId(), record.getAssetOrdnum(), record.getSubsystemId(), record.getServiceTaskId(),
                record.getFrequencyUnitId(), record.getRequestedFixedSchedule(), record.isRequestedOneTime(),
                requestedMaxInterval, record.isRequestedOptional() };

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id now stored on the record, generated or not.
        return record.getId();
    }


    @Override
    public List<SnapshotPart> getAllRecords() {
        return null;
    }


    @Override
    public int update(SnapshotPart snapshotPart) {
        return 0;
    }


    @Override
    public void deleteByCustomer(Long customerId) {
        // Removes the parts of every snapshot under any quotation whose parent site id equals
        // customerId; no match means no rows removed.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] {customerId});
    }


    @Override
    public void deleteAllRecords() {
        // Runs without parameters, so it removes every row in the table.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
