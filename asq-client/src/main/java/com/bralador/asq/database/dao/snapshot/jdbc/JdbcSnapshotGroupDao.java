/*
 * Saves and reads per-snapshot grouping totals in asq_snapshot_groups, each holding sums for
 * parts, consumables and services plus a force-requested-interval flag, mapped to SnapshotGroup by
 * SnapshotGroupMapper. Insert fills a missing id from the sequence provided by DatabaseDao and
 * returns it. Reads select by row id, by snapshot, or by grouping and snapshot, and deletes remove
 * either everything or the groups of one parent site's snapshots.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotGroupDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotGroupMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotGroup;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotGroupDao")
public class JdbcSnapshotGroupDao implements SnapshotGroupDao {

    private final static Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotGroupDao.class);

    private final static String SELECT_BY_ID_SQL = "SELECT * " + "FROM asq_snapshot_groups " + "WHERE id = ?";

    private final static String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * " + "FROM asq_snapshot_groups "
            + "WHERE snapshot_id = ?";

    /**
     * One grouping inside one snapshot; grouping_id is the first placeholder here.
     */
    private final static String SELECT_BY_PK_SQL = "SELECT * " + "FROM asq_snapshot_groups "
            + "WHERE grouping_id = ?"
            + " AND snapshot_id = ?";

    /**
     * Seven columns, matched by position with the seven values built in insert.
     */
    private final static String INSERT_SQL = "INSERT INTO asq_snapshot_groups ("
            + "id, snapshot_id, grouping_id, part_sum, consumable_sum, services_sum, force_requested_interval"
            + ") VALUES (?, ?, ?, ?, ?, ?, ?)";

    /**
     * Goes from parent site to quotations to snapshots, then deletes the groups of those
     * snapshots.
     */
    private final static String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_snapshot_groups g WHERE g.snapshot_id IN ("
            + "SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN ("
            + "SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?"
            + "))";

    private final static String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_groups";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_GROUP.getSequenceName());
    }

    @Override
    public SnapshotGroup findById(Long id) {
        LOGGER.debug("calling SnapshotGroup findById(id: {})", id);
        // queryForObject throws EmptyResultDataAccessException when no row has this id.
        return jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new Object[] {id},
                new SnapshotGroupMapper());
    }

    @Override
    public List<SnapshotGroup> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotGroup findById(id: {})", id);
        // All groups of the snapshot, empty list when it has none.
        return jdbcTemplate.query(
                SELECT_BY_SNAPSHOT_ID_SQL,
                new Object[] {id},
                new SnapshotGroupMapper());
    }

    @Override
    public List<SnapshotGroup> findByDataPk(Long snapshotId, Long groupingId) {
        // Returns every row matching both ids, or an empty list when none match.
        LOGGER.debug("calling SnapshotGroup findByDataPk(snapshotId: {}, groupingId: {})", snapshotId, groupingId);
        // parameter order follows the placeholders: grouping_id first, then snapshot_id
        return jdbcTemplate.query(
                SELECT_BY_PK_SQL,
                new Object[] {groupingId, snapshotId},
                new SnapshotGroupMapper());
    }

    @Override
    public Long insert(SnapshotGroup record) {

        LOGGER.debug("calling SnapshotGroup insert({})", record);
        // The sequence is used only for a null id; the value is set on the caller's record.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }

        Object[] objects = new Object[] {
                record.getId(),
                record.getSnapshotId(),
                record.getGroupingId(),
                record.getPartSum(),
                record.getConsumableSum(),
                record.getServicesSum(),
                record.isForceRequestedInterval()
        };
        // Failures throw DataAccessException; the record then already carries its id.
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public List<SnapshotGroup> getAllRecords() {
        return null;
    }

    @Override
    public int update(SnapshotGroup record) {
        return 0;
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The argument is compared with quotation_parent_site_id.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[]{customerId});
    }

    @Override
    public void deleteAllRecords() {
        // Deletes every group row, unfiltered.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
