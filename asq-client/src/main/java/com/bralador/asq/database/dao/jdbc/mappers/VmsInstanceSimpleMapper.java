/*
 * Copies one VMS instance row into a VmsInstance by plain column reads. It does no translation
 * lookups and builds no nested objects; only the quotation_id is kept as a link.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.VmsInstance;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class VmsInstanceSimpleMapper implements RowMapper<VmsInstance> {

  @Override
  public VmsInstance mapRow(ResultSet rs, int rowNum) throws SQLException {
    VmsInstance instance = new VmsInstance();
    instance.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
    // getInt turns NULL into 0, so the counts, ordnums and running hours below cannot tell a
    // missing value from zero.
    instance.setOrdnum(rs.getInt("ordnum"));
    instance.setSerialNumber(rs.getString("serial_number"));
    instance.setMilkingCowsCount(rs.getInt("milking_cows_count"));
    // Sessions per cow is a BigDecimal and stays null when the column is NULL, so fractional
    // values such as 2.5 keep their precision.
    instance.setMilkingSessionsCountPerCow(rs.getBigDecimal("milking_sessions_count_per_cow"));
    instance.setCleaningSessionsCount(rs.getInt("cleaning_sessions_count"));
    // Every equipment flag uses getBoolean, so a NULL flag reads as false.
    instance.setOnlineCellCounter(rs.getBoolean("online_cell_counter"));
    instance.setMilkSampler(rs.getBoolean("milk_sampler"));
    instance.setHerdNavigator(rs.getBoolean("herd_navigator"));
    instance.setHn500Separate(rs.getBoolean("hn500_separate"));
    instance.setSteamBackFlush(rs.getBoolean("steam_back_flush"));
    instance.setSandBedding(rs.getBoolean("sand_bedding"));
    instance.setTeatCleaningAdditive(rs.getBoolean("teat_cleaning_additive"));
    instance.setSamplerIntake(rs.getBoolean("sampler_intake"));
    instance.setPlasticGripper(rs.getBoolean("plastic_gripper"));
    instance.setBatchMilking(rs.getBoolean("batch_milking"));
    // This setter reads the column vms_hw_2025_frm, whose words run in a different order from the
    // setter's name, so search by the column name when changing it.
    instance.setVmsHwFrm2025(rs.getBoolean("vms_hw_2025_frm"));
    instance.setMilkCellAnalysis(rs.getBoolean("milk_cell_analysis"));
    // Date columns come back as java.sql.Date, or as null when the column is NULL.
    instance.setContractStartDate(rs.getDate("contract_start_date"));
    instance.setContractEndDate(rs.getDate("contract_end_date"));
    instance.setAgreedFirstServiceDate(rs.getDate("agreed_first_service_date"));
    // Ids such as the agreed first visit type and the support contract type use SqlUtils.getLong
    // and may be null, unlike the int columns.
    instance.setAgreedFirstVisitTypeId(SqlUtils.getLong(rs, "agreed_first_visit_type_id"));
    instance.setLastKnownServiceDate(rs.getDate("last_known_service_date"));
    instance.setContractSigned(rs.getBoolean("contract_signed"));
    instance.setContractSignDate(rs.getDate("contract_sign_date"));
    instance.setInitialPumpRunningHours(rs.getInt("initial_pump_running_hours"));
    instance.setInitialCompressorRunningHours(rs.getInt("initial_compressor_running_hours"));
    // The column notes fills publicNotes, while personal_notes fills personalNotes.
    instance.setPublicNotes(rs.getString("notes"));
    instance.setPersonalNotes(rs.getString("personal_notes"));
    instance.setComponentName(rs.getString("component_name"));
    instance.setSupportContractTypeId(SqlUtils.getLong(rs, "support_contract_type_id"));
    // The yearly fee is a BigDecimal and stays null when the column is NULL, unlike the int
    // columns.
    instance.setYearlySupportFee(rs.getBigDecimal("yearly_support_fee"));
    instance.setUseSponges(rs.getBoolean("use_sponges"));
    instance.setUseHydraulicOil(rs.getBoolean("use_hydraulic_oil"));
    instance.setCleaningRoutineOrdnum(rs.getInt("cleaning_routine_ordnum"));
    instance.setParentOrdnum(rs.getInt("parent_ordnum"));
    instance.setParentReducedTestDate(rs.getDate("parent_reduced_test_date"));
    instance.setParentFullTestDate(rs.getDate("parent_full_test_date"));
    instance.setHerdNavigatorInstallationDate(rs.getDate("herd_navigator_installation_date"));
    instance.setDeviceId(rs.getString("device_id"));
    instance.setSkippedFirstHydraulicOilVisit(rs.getBoolean("skipped_first_hydraulic_oil_visit"));
    instance.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
    instance.setLiquidDispenser(rs.getBoolean("liquid_dispenser"));
    return instance;
  }

}
