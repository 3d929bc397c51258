/*
 * Rebuilds a SnapshotVmsInstance from one row. The row holds one milking unit's serial number, cow
 * and session counts, equipment options, contract and service dates, initial running hours,
 * support contract data and transfer flags. A Spring JdbcTemplate calls mapRow once per row. The
 * equipment options before sampler_intake go through SqlUtils.getBoolean, while the later flags
 * use rs.getBoolean.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotVmsInstance;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getBoolean;
import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

/**
 * Maps one snapshot VMS instance row, reading every column the DAO inserts. It keeps no state, so one
 * instance can serve every row. Boxed flags keep SQL NULL as null; primitive flags read it as
 * false.
 */
public class SnapshotVmsInstanceMapper implements RowMapper<SnapshotVmsInstance> {

    @Override
    public SnapshotVmsInstance mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotVmsInstance snapshotVmsInstance = new SnapshotVmsInstance();
        snapshotVmsInstance.setId(getLong(rs, "id"));
        snapshotVmsInstance.setSnapshotId(getLong(rs, "snapshot_id"));
        // rs.getInt turns a NULL ordnum into 0.
        snapshotVmsInstance.setOrdnum(rs.getInt("ordnum"));
        snapshotVmsInstance.setSerialNumber(rs.getString("serial_number"));
        // The cow and cleaning session counts go through SqlUtils.getInt; the sessions per cow are
        // a BigDecimal and read null on NULL.
        snapshotVmsInstance.setMilkingCowsCount(getInt(rs, "milking_cows_count"));
        snapshotVmsInstance.setMilkingSessionsCountPerCow(rs.getBigDecimal("milking_sessions_count_per_cow"));
        snapshotVmsInstance.setCleaningSessionsCount(getInt(rs, "cleaning_sessions_count"));
        // These seven options use SqlUtils.getBoolean, not rs.getBoolean.
        snapshotVmsInstance.setOnlineCellCounter(getBoolean(rs, "online_cell_counter"));
        snapshotVmsInstance.setMilkSampler(getBoolean(rs, "milk_sampler"));
        snapshotVmsInstance.setHerdNavigator(getBoolean(rs, "herd_navigator"));
        snapshotVmsInstance.setHn500Separate(getBoolean(rs, "hn500_separate"));
        snapshotVmsInstance.setSteamBackFlush(getBoolean(rs, "steam_back_flush"));
        snapshotVmsInstance.setSandBedding(getBoolean(rs, "sand_bedding"));
        snapshotVmsInstance.setTeatCleaningAdditive(getBoolean(rs, "teat_cleaning_additive"));
        // From here on the flags use rs.getBoolean, so a NULL column reads as false.
        snapshotVmsInstance.setSamplerIntake(rs.getBoolean("sampler_intake"));
        snapshotVmsInstance.setPlasticGripper(rs.getBoolean("plastic_gripper"));
        snapshotVmsInstance.setBatchMilking(rs.getBoolean("batch_milking"));
        // The column is vms_hw_2025_frm while the setter is setVmsHwFrm2025, with the parts in a
        // different order.
        snapshotVmsInstance.setVmsHwFrm2025(rs.getBoolean("vms_hw_2025_frm"));
        snapshotVmsInstance.setMilkCellAnalysis(rs.getBoolean("milk_cell_analysis"));
        snapshotVmsInstance.setContractStartDate(rs.getDate("contract_start_date"));
        snapshotVmsInstance.setContractEndDate(rs.getDate("contract_end_date"));
        snapshotVmsInstance.setAgreedFirstServiceDate(rs.getDate("agreed_first_service_date"));
        // The agreed first visit type is a long id read through SqlUtils.getLong.
        snapshotVmsInstance.setAgreedFirstVisitTypeId(getLong(rs, "agreed_first_visit_type_id"));
        snapshotVmsInstance.setLastKnownServiceDate(rs.getDate("last_known_service_date"));
        snapshotVmsInstance.setContractSigned(rs.getBoolean("contract_signed"));
        snapshotVmsInstance.setContractSignDate(rs.getDate("contract_sign_date"));
        // Both initial running-hour values read 0 when NULL, because they use rs.getInt.
        snapshotVmsInstance.setInitialPumpRunningHours(rs.getInt("initial_pump_running_hours"));
        snapshotVmsInstance.setInitialCompressorRunningHours(rs.getInt("initial_compressor_running_hours"));
        snapshotVmsInstance.setComponentName(rs.getString("component_name"));
        snapshotVmsInstance.setSupportContractTypeId(getLong(rs, "support_contract_type_id"));
        snapshotVmsInstance.setYearlySupportFee(rs.getBigDecimal("yearly_support_fee"));
        // The sponge and hydraulic oil options go through SqlUtils.getBoolean, like the equipment
        // options above.
        snapshotVmsInstance.setUseSponges(getBoolean(rs, "use_sponges"));
        snapshotVmsInstance.setUseHydraulicOil(getBoolean(rs, "use_hydraulic_oil"));
        // A NULL cleaning_routine_ordnum becomes 0.
        snapshotVmsInstance.setCleaningRoutineOrdnum(rs.getInt("cleaning_routine_ordnum"));
        // The test and installation dates read null when their columns are NULL.
        snapshotVmsInstance.setParentReducedTestDate(rs.getDate("parent_reduced_test_date"));
        snapshotVmsInstance.setParentFullTestDate(rs.getDate("parent_full_test_date"));
        snapshotVmsInstance.setHerdNavigatorInstallationDate(rs.getDate("herd_navigator_installation_date"));
        snapshotVmsInstance.setDeviceId(rs.getString("device_id"));
        snapshotVmsInstance.setSkippedFirstHydraulicOilVisit(rs.getBoolean("skipped_first_hydraulic_oil_visit"));
        snapshotVmsInstance.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
        snapshotVmsInstance.setLiquidDispenser(rs.getBoolean("liquid_dispenser"));
        return snapshotVmsInstance;
    }
}
