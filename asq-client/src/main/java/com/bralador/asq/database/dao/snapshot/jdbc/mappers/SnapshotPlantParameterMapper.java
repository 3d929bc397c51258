/*
 * Rebuilds a SnapshotPlantParameter, the plant figures stored with a snapshot, from one row. Those
 * figures are milking counts and sessions, cleaning cycle data, water values, running hours and
 * visit settings. A Spring JdbcTemplate calls mapRow once per row. Almost every figure is read as
 * a BigDecimal. The unit id and the cleaning routine ordnum use the SqlUtils helpers.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotPlantParameter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

/**
 * Maps one snapshot plant parameter row, reading every column the DAO inserts. It keeps no state, so one
 * instance can serve every row. Boxed flags keep SQL NULL as null; primitive flags read it as
 * false.
 */
public class SnapshotPlantParameterMapper implements RowMapper<SnapshotPlantParameter> {

    @Override
    public SnapshotPlantParameter mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotPlantParameter snapshotPlantParameter = new SnapshotPlantParameter();
        snapshotPlantParameter.setId(getLong(rs, "id"));
        snapshotPlantParameter.setSnapshotId(getLong(rs, "snapshot_id"));
        // Even the counts of units, cows and sessions are kept as BigDecimal, and rs.getBigDecimal
        // yields null for NULL rather than zero.
        snapshotPlantParameter.setMilkingUnitsNumber(rs.getBigDecimal("milking_units_number"));
        snapshotPlantParameter.setMilkingCowsNumber(rs.getBigDecimal("milking_cows_number"));
        snapshotPlantParameter.setMilkingSessionsNumber(rs.getBigDecimal("milking_sessions_number"));
        snapshotPlantParameter.setCowsMilkedInOneHour(rs.getBigDecimal("cows_milked_in_one_hour"));
        // The column cows_milked_at_34_session fills setCowsMilkedAt34Session; both names carry
        // the same 34.
        snapshotPlantParameter.setCowsMilkedAt34Session(rs.getBigDecimal("cows_milked_at_34_session"));
        snapshotPlantParameter.setCleaningCycleLength(rs.getBigDecimal("cleaning_cycle_length"));
        snapshotPlantParameter.setNumberOfCleaningSessions(rs.getBigDecimal("number_of_cleaning_sessions"));
        snapshotPlantParameter.setWaterHardness(rs.getBigDecimal("water_hardness"));
        snapshotPlantParameter.setCleaningWaterVolume(rs.getBigDecimal("cleaning_water_volume"));
        // The water volume unit is a long id read through SqlUtils.getLong; the volume itself
        // stays a BigDecimal.
        snapshotPlantParameter.setWaterVolumeMeasurementUnitId(getLong(rs, "water_volume_measurement_unit_id"));
        snapshotPlantParameter.setPumpRunningHours(rs.getBigDecimal("pump_running_hours"));
        snapshotPlantParameter.setCompressorRunningHours(rs.getBigDecimal("compressor_running_hours"));
        snapshotPlantParameter.setDailyCleaningSessions(rs.getBigDecimal("daily_cleaning_sessions"));
        // The column apply_cleaning_routine_ordnum fills the setter spelled
        // setApplyCleaningRoutineOrnum; rename either side with care.
        snapshotPlantParameter.setApplyCleaningRoutineOrnum(getInt(rs, "apply_cleaning_routine_ordnum"));
        snapshotPlantParameter.setFrequencyOfVisits(rs.getBigDecimal("frequency_of_visits"));
        // agreed_first_service_type is read as a BigDecimal, not as an id.
        snapshotPlantParameter.setAgreedFirstServiceType(rs.getBigDecimal("agreed_first_service_type"));
        // The column start_of_calculations_hours fills the shorter setter setStartOfCalcHours.
        snapshotPlantParameter.setStartOfCalcHours(rs.getBigDecimal("start_of_calculations_hours"));
        snapshotPlantParameter.setAgreedServiceIntervalDays(rs.getBigDecimal("agreed_service_interval_days"));
        return snapshotPlantParameter;
    }
}
