/*
 * Stores and reads a snapshot's plant parameters in asq_snapshot_plant_parameters through Spring's
 * JdbcTemplate, turning rows into entities with SnapshotPlantParameterMapper. insert assigns a
 * sequence id through DatabaseDao when the record has none, then binds twenty values positionally.
 * Both findByDataId and findByDataPk run the same snapshot-id query, so for the same value they
 * return the same rows. Deletion works per customer, through quotations and snapshots, or for the
 * whole table; the injected JdbcTemplate and DatabaseDao are shared by all methods.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotPlantParameterDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotPlantParameterMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotPlantParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation class of the {@link SnapshotPlantParameterDao}.
 */
@Repository("snapshotPlantParameterDao")
public class JdbcSnapshotPlantParameterDao implements SnapshotPlantParameterDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotPlantParameterDao.class);

    private static final String SELECT_BY_ID_SQL =
            "SELECT * FROM asq_snapshot_plant_parameters WHERE id = ?";
    /**
     * Despite the name, this filters only on snapshot_id, and both list lookups use it.
     */
    private static final String SELECT_BY_PK_SQL =
            "SELECT * FROM asq_snapshot_plant_parameters WHERE snapshot_id = ?";
    /**
     * Twenty columns and twenty placeholders; the array in insert follows this order, so any
     * column change must be mirrored there.
     */
    private static final String INSERT_SQL =
            "INSERT INTO asq_snapshot_plant_parameters (id, snapshot_id, milking_units_number, milking_cows_number, " +
            "milking_sessions_number, cows_milked_in_one_hour, cows_milked_at_34_session, cleaning_cycle_length, " +
            "number_of_cleaning_sessions, water_hardness, cleaning_water_volume, water_volume_measurement_unit_id, " +
            "pump_running_hours, compressor_running_hours, daily_cleaning_sessions, apply_cleaning_routine_ordnum, " +
            "frequency_of_visits, agreed_first_service_type, start_of_calculations_hours, agreed_service_interval_days) " +
            "VALUES " +
            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The customer id binds to quotation_parent_site_id; only parameter rows whose snapshot
     * belongs to one of that site's quotations are deleted.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_snapshot_plant_parameters pp WHERE pp.snapshot_id IN" +
            " (SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN" +
            " (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";
    /**
     * No WHERE clause; it clears the whole table.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_plant_parameters";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;


    /**
     * Finds the next valid ID in the database that can be used to populate the Primary Key column
     * for Snapshot Plant Parameters table.
     * @return the next valid ID
     */
    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_PLANT_PARAMETER.getSequenceName());
    }


    @Override
    public SnapshotPlantParameter findById(Long id) {
        LOGGER.debug("calling SnapshotPlantParameter findById({})", id);
        // queryForObject requires exactly one matching row and throws a Spring data access
        // exception for none or several.
        SnapshotPlantParameter result =
                jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {id}, new SnapshotPlantParameterMapper());
        return result;
    }


    @Override
    public List<SnapshotPlantParameter> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotPlantParameter findByDataId(id: {})", id);
        // Returns an empty list rather than null when the snapshot has no parameter rows.
        List<SnapshotPlantParameter> result = jdbcTemplate.query(SELECT_BY_PK_SQL,
                new Object[] {id}, new SnapshotPlantParameterMapper());
        return result;
    }


    @Override
    public List<SnapshotPlantParameter> findByDataPk(Long snapshotId) {
        LOGGER.debug("calling SnapshotPlantParameter findByDataPk(snapshotId: {})", snapshotId);
        // Same SQL and binding as findByDataId, so the two methods are interchangeable for a given
        // snapshot id.
        List<SnapshotPlantParameter> result = jdbcTemplate.query(SELECT_BY_PK_SQL,
                new Object[] {snapshotId}, new SnapshotPlantParameterMapper());
        return result;
    }


    @Override
    public Long insert(SnapshotPlantParameter record) {
        LOGGER.debug("calling SnapshotPlantParameter insert({})", record);
        // Only a null id is replaced from the sequence; the chosen id is stored on the caller's
        // record before the insert.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        // Each getter feeds the column at the same position in INSERT_SQL; for example
        // getApplyCleaningRoutineOrnum is sixteenth (apply_cleaning_routine_ordnum) and
        // getStartOfCalcHours is nineteenth (start_of_calculations_hours).
        Object[] objects = {record.getId(), record.getSnapshotId(), record.getMilkingUnitsNumber(),
                record.getMilkingCowsNumber(), record.getMilkingSessionsNumber(), record.getCowsMilkedInOneHour(),
                record.getCowsMilkedAt34Session(), record.getCleaningCycleLength(),
                record.getNumberOfCleaningSessions(), record.getWaterHardness(), record.getCleaningWaterVolume(),
                record.getWaterVolumeMeasurementUnitId(), record.getPumpRunningHours(),
                record.getCompressorRunningHours(), record.getDailyCleaningSessions(),
                record.getApplyCleaningRoutineOrnum(), record.getFrequencyOfVisits(),
                record.getAgreedFirstServiceType(), record.getStartOfCalcHours(),
                record.getAgreedServiceIntervalDays()};

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id actually inserted, whether it was preset or freshly drawn.
        return record.getId();
    }


    @Override
    public int update(SnapshotPlantParameter record) {
        return 0;
    }


    @Override
    public List<SnapshotPlantParameter> getAllRecords() {
        return null;
    }


    @Override
    public void deleteByCustomer(Long customerId) {
        // Affects zero rows if the customer has no quotations or snapshots; the update count is
        // not returned.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] {customerId});
    }


    @Override
    public void deleteAllRecords() {
        // Sends the unparameterised delete through execute, removing all rows without reporting
        // how many.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
