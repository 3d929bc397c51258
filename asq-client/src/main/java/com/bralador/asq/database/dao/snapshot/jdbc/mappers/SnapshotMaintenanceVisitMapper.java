/*
 * Builds one SnapshotMaintenanceVisit per row of the maintenance visit query, as a stateless
 * Spring RowMapper. Ids and the actual running hours go through the SqlUtils getLong and getInt
 * helpers. Completion and test flags use rs.getBoolean, and counters use rs.getInt, so those read
 * SQL NULL as false or 0. Dates come back as java.sql.Date, or null when unset.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotMaintenanceVisit;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotMaintenanceVisitMapper implements RowMapper<SnapshotMaintenanceVisit> {

    @Override
    public SnapshotMaintenanceVisit mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotMaintenanceVisit snapshotMaintenanceVisit = new SnapshotMaintenanceVisit();
        snapshotMaintenanceVisit.setId(getLong(rs, "id"));
        snapshotMaintenanceVisit.setSnapshotId(getLong(rs, "snapshot_id"));
        snapshotMaintenanceVisit.setVisitId(getLong(rs, "visit_id"));
        snapshotMaintenanceVisit.setVisitTypeId(getLong(rs, "visit_type_id"));
        snapshotMaintenanceVisit.setVisitCompleted(rs.getBoolean("visit_completed"));
        snapshotMaintenanceVisit.setVisitDate(rs.getDate("visit_date"));
        snapshotMaintenanceVisit.setVisitLaborTime(rs.getBigDecimal("visit_labor_time"));
        // visit_completed_frequency uses rs.getInt, so NULL becomes 0.
        snapshotMaintenanceVisit.setVisitCompletedFrequency(rs.getInt("visit_completed_frequency"));
        snapshotMaintenanceVisit.setAssetOrdnum(rs.getInt("asset_ordnum"));
        // subsystem_id is read with rs.getInt here, while the other mappers read it through
        // getLong, so NULL becomes 0.
        snapshotMaintenanceVisit.setSubsystemId(rs.getInt("subsystem_id"));
        // Pump and compressor running hours go through the SqlUtils getInt helper instead of
        // rs.getInt.
        snapshotMaintenanceVisit.setActualPumpRunningHours(getInt(rs, "actual_pump_running_hours"));
        snapshotMaintenanceVisit.setActualCompressorRunningHours(getInt(rs, "actual_compressor_running_hours"));
        snapshotMaintenanceVisit.setReducedTest(rs.getBoolean("reduced_test"));
        // Each test flag is followed by its own date column, and the date stays null when not set.
        snapshotMaintenanceVisit.setReducedTestDate(rs.getDate("reduced_test_date"));
        snapshotMaintenanceVisit.setFullTest(rs.getBoolean("full_test"));
        snapshotMaintenanceVisit.setFullTestDate(rs.getDate("full_test_date"));
        snapshotMaintenanceVisit.setDowntime(rs.getBoolean("downtime"));
        snapshotMaintenanceVisit.setActualServiceDate(rs.getDate("actual_service_date"));
        // rs.getBoolean turns a NULL transfer flag into false.
        snapshotMaintenanceVisit.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
        return snapshotMaintenanceVisit;
    }
}
