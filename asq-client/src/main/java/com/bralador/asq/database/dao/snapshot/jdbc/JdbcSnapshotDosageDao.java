/*
 * Keeps the dosage entries of a snapshot in asq_snapshot_dosages, mapped to SnapshotDosage by
 * SnapshotDosageMapper via JdbcTemplate. Each row holds a cleaning and day number, alkaline, acid,
 * sanitizer and second-alkaline amounts with their checked flags, and the subsystem and asset
 * ordinal. Insert assigns a sequence id from DatabaseDao when the record has none; reads go by row
 * id, by snapshot, or by both, and deletes work per parent site or on the whole table.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDosageDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotDosageMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotDosage;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotDosageDao")
public class JdbcSnapshotDosageDao implements SnapshotDosageDao {

    private final static Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotDosageDao.class);

    private final static String SELECT_BY_ID_SQL = "SELECT * " + "FROM asq_snapshot_dosages " + "WHERE id = ?";

    private final static String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * " + "FROM asq_snapshot_dosages " + "WHERE snapshot_id = ?";

    /**
     * Filters on the row's own id and its snapshot together, so a row is returned only if it
     * belongs to that snapshot; id binds first.
     */
    private final static String SELECT_BY_PK_SQL = "SELECT * " + "FROM asq_snapshot_dosages "
            + "WHERE id = ?"
            + " AND snapshot_id = ?";

    /**
     * Fourteen columns pair by position with the fourteen insert values; column and getter names
     * differ, e.g. alkaline takes getAlkalineDosage and dosage_second_alkaline takes
     * getSecondAlkalineDosage.
     */
    private final static String INSERT_SQL = "INSERT INTO asq_snapshot_dosages ("
            + "id, snapshot_id, cleaning_number, day_number, alkaline, acid, sanitizer,"
            + " alkaline_checked, acid_checked, sanitizer_checked, dosage_second_alkaline, dosage_second_alkaline_checked,"
            + " subsystem_id, asset_ordnum) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Deletes dosages of every snapshot under any quotation whose parent site matches the
     * argument.
     */
    private final static String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_snapshot_dosages d WHERE d.snapshot_id IN ("
            + "SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN ("
            + "SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?"
            + "))";

    private final static String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_dosages";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_DOSAGE.getSequenceName());
    }

    @Override
    public SnapshotDosage findById(Long id) {
        LOGGER.debug("calling SnapshotDosage findById(id: {})", id);
        // Throws EmptyResultDataAccessException when the id is unknown instead of returning null.
        return jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new Object[] {id},
                new SnapshotDosageMapper());
    }

    @Override
    public List<SnapshotDosage> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotDosage findById(id: {})", id);
        // All dosage rows of the snapshot, empty list when there are none.
        return jdbcTemplate.query(
                SELECT_BY_SNAPSHOT_ID_SQL,
                new Object[] {id},
                new SnapshotDosageMapper());
    }

    @Override
    public List<SnapshotDosage> findByDataPk(Long id, Long snapshotId) {

        LOGGER.debug("calling SnapshotDosage findByDataPk(id: {}, snapshotId: {})", id, snapshotId);
        // Gives an empty list when the id exists but under a different snapshot.
        return jdbcTemplate.query(
                SELECT_BY_PK_SQL,
                new Object[] {id, snapshotId},
                new SnapshotDosageMapper());
    }

    @Override
    public Long insert(SnapshotDosage record) {

        LOGGER.debug("calling SnapshotDosage insert({})", record);
        // Only a null id is replaced; the sequence value is written into the passed record.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }

        Object[] objects = new Object[] {
                record.getId(),
                record.getSnapshotId(),
                record.getCleaningNumber(),
                record.getDayNumber(),
                record.getAlkalineDosage(),
                record.getAcidDosage(),
                record.getSanitizerDosage(),
                record.getAlkalineChecked(),
                record.getAcidChecked(),
                record.getSanitizerChecked(),
                record.getSecondAlkalineDosage(),
                record.getSecondAlkalineChecked(),
                record.getSubsystemId(),
                record.getAssetOrdnum()
        };

        // A failure throws DataAccessException after the record already holds its new id.
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(SnapshotDosage record) {
        return 0;
    }

    @Override
    public List<SnapshotDosage> getAllRecords() {
        return null;
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The customerId argument is matched against quotation_parent_site_id.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[]{customerId});
    }

    @Override
    public void deleteAllRecords() {
        // Removes all rows, unfiltered.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
