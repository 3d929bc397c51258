/*
 * Stores and reads the detergent lines of a snapshot in asq_snapshot_detergents through Spring's
 * JdbcTemplate, turning each result row into a SnapshotDetergent with SnapshotDetergentMapper.
 * Insert gives a record without an id a new value from a database sequence obtained through
 * DatabaseDao, writes it back into the record and returns it. Reads filter by row id, by owning
 * snapshot, or by the five columns that together describe one detergent line. Deletes either clear
 * the whole table or remove the rows whose snapshot belongs to a quotation of a given parent site.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDetergentDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotDetergentMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotDetergent;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository under the bean name snapshotDetergentDao; both collaborators
 * are field-injected, so the class must be built by the Spring container rather than with new.
 */
@Repository("snapshotDetergentDao")
public class JdbcSnapshotDetergentDao implements SnapshotDetergentDao {

    private final static Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotDetergentDao.class);

    private final static String SELECT_BY_ID_SQL = "SELECT * " + "FROM asq_snapshot_detergents " + "WHERE id = ?";

    private final static String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * " + "FROM asq_snapshot_detergents " + "WHERE snapshot_id = ?";

    /**
     * Placeholders are bound by position, so the argument array in findByDataPk must keep this
     * order: snapshot, detergent, application method, measurement unit, dilution rate.
     */
    private final static String SELECT_BY_PK_SQL = "SELECT * "
            + "FROM asq_snapshot_detergents "
            + "WHERE SNAPSHOT_ID = ?"
            + " AND DETERGENT_ID = ?"
            + " AND APPMETHOD_ID = ?"
            + " AND USER_MEASUREMENT_UNIT_ID = ?"
            + " AND DILUTION_RATE_ID = ?";

    /**
     * The nineteen columns pair by position with the nineteen values built in insert, so a column
     * added or moved here must be matched there.
     */
    private final static String INSERT_SQL = "INSERT INTO asq_snapshot_detergents ("
            + "id, snapshot_id, detergent_id, appmethod_id, user_measurement_unit_id,"
            + " consumption_per_cow, consumable_quantity, exchange_interval, ordnum,"
            + " first_delivery_date, usage_start_month, usage_end_month, usage_type_code,"
            + " cleaning_volume, first_year_only, dilution_rate_id, use_until_date, override_schedule, drums_delivered_per_year)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Works from the outside in: quotations with the given parent site, then their snapshots, then
     * the detergent rows of those snapshots.
     */
    private final static String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_snapshot_detergents d WHERE d.snapshot_id IN ("
            + "SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN ("
            + "SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?"
            + "))";

    private final static String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_detergents";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        // Delegates to DatabaseDao with the sequence name taken from
        // SequenceEnum.SNAPSHOT_DETERGENT.
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_DETERGENT.getSequenceName());
    }

    @Override
    public SnapshotDetergent findById(Long id) {
        LOGGER.debug("calling SnapshotDetergent findById(id: {})", id);
        // queryForObject expects exactly one row: an unknown id makes Spring throw
        // EmptyResultDataAccessException instead of returning null, and more than one match throws
        // IncorrectResultSizeDataAccessException.
        return jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new Object[] {id},
                new SnapshotDetergentMapper());
    }

    @Override
    public List<SnapshotDetergent> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotDetergent findById(id: {})", id);
        // Returns all detergent rows of the given snapshot, or an empty list when it has none.
        return jdbcTemplate.query(
                SELECT_BY_SNAPSHOT_ID_SQL,
                new Object[] {id},
                new SnapshotDetergentMapper());
    }

    @Override
    public List<SnapshotDetergent> findByDataPk(Long snapshotId, Long detergentId, Long applicationMethodId,
                                                Long userMeasurementUnitId, Long dilutionRateId) {

        LOGGER.debug("calling SnapshotDetergent findByDataPk(snapshotId: {}, detergentId: {}, applicationMethodId: {},"
                        + " userMeasurementUnitId: {}, dilutionRateId: {})",
                snapshotId, detergentId, applicationMethodId, userMeasurementUnitId, dilutionRateId);
        // Returns a list, so a combination with no row gives an empty list, and if the table holds
        // duplicates of the combination all of them come back.
        return jdbcTemplate.query(
                SELECT_BY_PK_SQL,
                new Object[] {snapshotId, detergentId, applicationMethodId, userMeasurementUnitId, dilutionRateId},
                new SnapshotDetergentMapper());
    }

    @Override
    public Long insert(SnapshotDetergent record) {

        LOGGER.debug("calling SnapshotDetergent insert({})", record);
        // A caller-supplied id is kept; only a null id triggers a sequence lookup, and the new id
        // is set on the passed record itself, so the caller sees it there as well as in the return
        // value.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        Object[] objects = new Object[] {
                record.getId(),
                record.getSnapshotId(),
                record.getDetergentId(),
                record.getApplicationMethodId(),
                record.getUserMeasurementUnitId(),
                record.getConsumptionPerCow(),
                record.getConsumableQuantity(),
                record.getExchangeInterval(),
                record.getOrdnum(),
                record.getFirstDeliveryDate(),
                record.getUsageStartMonth(),
                record.getUsageEndMonth(),
                record.getUsageTypeCodeId(),
                record.getCleaningVolume(),
                record.getFirstYearOnly(),
                record.getDilutionRateId(),
                record.getUseUntilDate(),
                record.isOverrideSchedule(),
                record.getDrumsDeliveredPerYear()
        };

        // A failing insert throws Spring's DataAccessException; the record then still carries the
        // id assigned above.
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(SnapshotDetergent record) {
        return 0;
    }

    @Override
    public List<SnapshotDetergent> getAllRecords() {
        return null;
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The argument is compared with quotation_parent_site_id in the nested query.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[]{customerId});
    }

    @Override
    public void deleteAllRecords() {
        // Removes every row with no filter; execute runs the statement without parameters.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
