/*
 * Stores and reads the maintenance-visit rows of a snapshot in asq_snapshot_maintenance_visits
 * through Spring's JdbcTemplate, turning each result row into an entity with
 * SnapshotMaintenanceVisitMapper. When a record has no id, insert takes one from a database
 * sequence through DatabaseDao; otherwise it keeps the id the caller set. Rows can be read by row
 * id, by snapshot id, or by a five-column natural key. Rows can be deleted either for one
 * customer, by following quotations to snapshots to visit rows, or all at once. Spring injects
 * both collaborators into fields, and every method shares them.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotMaintenanceVisitDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotMaintenanceVisitMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotMaintenanceVisit;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation class of the {@link SnapshotMaintenanceVisitDao}.
 */
@Repository("snapshotMaintenanceVisitDao")
public class JdbcSnapshotMaintenanceVisitDao implements SnapshotMaintenanceVisitDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotMaintenanceVisitDao.class);

    /**
     * Used with queryForObject, so it is expected to match exactly one row.
     */
    private static final String SELECT_BY_ID_SQL =
            "SELECT * FROM asq_snapshot_maintenance_visits WHERE id = ?";
    private static final String SELECT_BY_SNAPSHOT_ID_SQL =
            "SELECT * FROM asq_snapshot_maintenance_visits WHERE snapshot_id = ?";
    /**
     * The placeholders run snapshot, visit, visit type, subsystem, then asset ordnum, and
     * findByDataPk passes its arguments in that order. Here subsystem comes before asset ordnum,
     * while INSERT_SQL lists them the other way round.
     */
    private static final String SELECT_BY_PK_SQL =
            "SELECT * FROM asq_snapshot_maintenance_visits WHERE snapshot_id = ? AND visit_id = ? " +
            "AND visit_type_id = ? AND subsystem_id = ? AND asset_ordnum = ?";
    /**
     * Nineteen columns and nineteen placeholders; the value array in insert must follow this exact
     * column order, so adding a column means changing the list, the placeholders and that array
     * together.
     */
    private static final String INSERT_SQL =
            "INSERT INTO asq_snapshot_maintenance_visits (id, snapshot_id, visit_id, visit_type_id, visit_completed, " +
            "visit_date,actual_service_date, visit_labor_time, " +
            "visit_completed_frequency, asset_ordnum, subsystem_id, " +
            "actual_pump_running_hours, actual_compressor_running_hours, reduced_test, reduced_test_date, full_test, " +
            "full_test_date, downtime, transfer_incomplete_tasks) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The single parameter is matched against quotation_parent_site_id, and the nested subqueries
     * narrow it to snapshot ids before any visit rows are removed.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_snapshot_maintenance_visits mv WHERE mv.snapshot_id IN" +
            " (SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN" +
            " (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";
    /**
     * Has no WHERE clause, so it clears the whole table.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_maintenance_visits";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;


    /**
     * Finds the next valid ID in the database that can be used to populate the Primary Key column
     * for Snapshot Maintenance Visits table.
     * @return the next valid ID
     */
    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_MAINTENANCE_VISIT.getSequenceName());
    }


    @Override
    public SnapshotMaintenanceVisit findById(Long id) {
        LOGGER.debug("calling SnapshotMaintenanceVisit findById(id: {})", id);
        // Spring's queryForObject throws EmptyResultDataAccessException when no row matches and
        // IncorrectResultSizeDataAccessException when several do, so this never returns an empty
        // result silently.
        SnapshotMaintenanceVisit result = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id},
                new SnapshotMaintenanceVisitMapper());
        return result;
    }


    @Override
    public List<SnapshotMaintenanceVisit> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotMaintenanceVisit findById(id: {})", id);
        // Returns an empty list, not null, when the snapshot has no visit rows.
        List<SnapshotMaintenanceVisit> result = jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[]{id},
                new SnapshotMaintenanceVisitMapper());
        return result;
    }


    @Override
    public List<SnapshotMaintenanceVisit> findByDataPk(Long snapshotId, Long visitId, Long visitTypeId,
                                                       Integer subsystemId, Integer assetOrdnum) {
        LOGGER.debug("calling SnapshotMaintenanceVisit findByDataPk(snapshotId: {}, visitId: {}, visitTypeId: {}, " +
                "subsystemId: {}, assetOrdnum: {})", snapshotId, visitId, visitTypeId, subsystemId, assetOrdnum);
        // The result is a list because nothing shown makes the five-column combination unique; it
        // may hold zero, one or several rows.
        List<SnapshotMaintenanceVisit> result = jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[]
                        {snapshotId, visitId, visitTypeId, subsystemId, assetOrdnum},
                new SnapshotMaintenanceVisitMapper());
        return result;
    }


    @Override
    public Long insert(SnapshotMaintenanceVisit record) {
        LOGGER.debug("calling SnapshotMaintenanceVisit insert({})", record);
        // Only a null id triggers a sequence call; a preset id is inserted unchanged. Either way
        // the id is written back into the caller's record.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        // Position matters here: for example assetOrdnum is the tenth value and subsystemId the
        // eleventh, matching asset_ordnum and subsystem_id in INSERT_SQL. Boolean flags come from
        // the is-getters.
        Object[] objects = {record.getId(), record.getSnapshotId(), record.getVisitId(), record.getVisitTypeId(),
                record.getVisitCompleted(), record.getVisitDate(), record.getActualServiceDate(),
                record.getVisitLaborTime(), record.getVisitCompletedFrequency(), record.getAssetOrdnum(),
                record.getSubsystemId(), record.getActualPumpRunningHours(), record.getActualCompressorRunningHours(),
                record.isReducedTest(), record.getReducedTestDate(), record.isFullTest(), record.getFullTestDate(),
                record.isDowntime(), record.isTransferIncompleteTasks()};

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id that was actually inserted, whether the sequence generated it or the
        // caller supplied it.
        return record.getId();
    }


    @Override
    public List<SnapshotMaintenanceVisit> getAllRecords() {
        return null;
    }


    @Override
    public int update(SnapshotMaintenanceVisit visit) {
        return 0;
    }


    @Override
    public void deleteByCustomer(Long customerId) {
        // A customer id that matches no quotation deletes nothing and raises no error. The
        // affected-row count from update is discarded.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] {customerId});
    }


    @Override
    public void deleteAllRecords() {
        // execute sends the statement without bind parameters and returns nothing, so the number
        // of removed rows is not reported.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
