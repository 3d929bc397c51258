/*
 * Spring repository that reads and writes VMS instance rows in asq_vms_instances through a
 * field-injected JdbcTemplate. Reads go through VmsInstanceSimpleMapper, either for the whole
 * table or for the rows of one quotation. insert writes one row from the entity's getters. The
 * deletes clear either the whole table or the rows tied to one parent site's quotations.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.VmsInstanceDao;
import com.bralador.asq.database.dao.jdbc.mappers.VmsInstanceSimpleMapper;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.VmsInstance;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC VMS Instance DAO
 */
@Repository("vmsInstanceDao")
public class JdbcVmsInstanceDao implements VmsInstanceDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_vms_instances";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_vms_instances";
    /**
     * The subquery collects the ids of quotations whose quotation_parent_site_id equals the bound
     * value, and every instance pointing at one of them is deleted. The value bound is
     * deleteByCustomer's customerId.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_vms_instances vi WHERE vi.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?)";
    /**
     * Placeholders bind by position, so the n-th column takes the n-th element of the args array
     * in insert, and adding or reordering a column means editing both lists in step. No id column
     * is listed.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_vms_instances (quotation_id, ordnum, serial_number, milking_cows_count, "
            + "milking_sessions_count_per_cow, cleaning_sessions_count, online_cell_counter, milk_sampler, herd_navigator, "
            + "steam_back_flush, sand_bedding, contract_start_date, contract_end_date, agreed_first_service_date, "
            + "agreed_first_visit_type_id, last_known_service_date, contract_signed, contract_sign_date, "
            + "initial_pump_running_hours, initial_compressor_running_hours, notes, personal_notes, component_name, "
            + "support_contract_type_id, yearly_support_fee, use_sponges, use_hydraulic_oil, cleaning_routine_ordnum, "
            + "hn500_separate, teat_cleaning_additive, sampler_intake, plastic_gripper, batch_milking, vms_hw_2025_frm, "
            + "milk_cell_analysis, parent_ordnum, parent_reduced_test_date, parent_full_test_date, "
            + "herd_navigator_installation_date, device_id, skipped_first_hydraulic_oil_visit, transfer_incomplete_tasks, liquid_dispenser) VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * This filters on quotation_id, so it yields all instances of one quotation: none, one or
     * several.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_vms_instances WHERE quotation_id = ?";

    /**
     * Filled by Spring injection; an instance created with new keeps this null.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<VmsInstance> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new VmsInstanceSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        // execute takes no parameters and reports no row count; every row of the table is removed.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public Long insert(VmsInstance vmsInstance) {
        // The 43 values match the 43 columns of INSERT_SQL in order; getPublicNotes feeds the
        // notes column.
        Object[] args = {vmsInstance.getQuotationId(), vmsInstance.getOrdnum(), vmsInstance.getSerialNumber(),
                vmsInstance.getMilkingCowsCount(), vmsInstance.getMilkingSessionsCountPerCow(), vmsInstance.getCleaningSessionsCount(),
                vmsInstance.getOnlineCellCounter(), vmsInstance.getMilkSampler(), vmsInstance.getHerdNavigator(),
                vmsInstance.getSteamBackFlush(), vmsInstance.getSandBedding(), vmsInstance.getContractStartDate(),
                vmsInstance.getContractEndDate(), vmsInstance.getAgreedFirstServiceDate(), vmsInstance.getAgreedFirstVisitTypeId(),
                vmsInstance.getLastKnownServiceDate(), vmsInstance.isContractSigned(), vmsInstance.getContractSignDate(),
                vmsInstance.getInitialPumpRunningHours(), vmsInstance.getInitialCompressorRunningHours(),
                vmsInstance.getPublicNotes(), vmsInstance.getPersonalNotes(), vmsInstance.getComponentName(),
                vmsInstance.getSupportContractTypeId(), vmsInstance.getYearlySupportFee(), vmsInstance.getUseSponges(),
                vmsInstance.getUseHydraulicOil(), vmsInstance.getCleaningRoutineOrdnum(), vmsInstance.getHn500Separate(),
                vmsInstance.getTeatCleaningAdditive(), vmsInstance.isSamplerIntake(), vmsInstance.isPlasticGripper(),
                vmsInstance.isBatchMilking(), vmsInstance.isVmsHwFrm2025(), vmsInstance.isMilkCellAnalysis(),
                vmsInstance.getParentOrdnum(), vmsInstance.getParentReducedTestDate(), vmsInstance.getParentFullTestDate(),
                vmsInstance.getHerdNavigatorInstallationDate(), vmsInstance.getDeviceId(),
                vmsInstance.isSkippedFirstHydraulicOilVisit(), vmsInstance.isTransferIncompleteTasks(),
                vmsInstance.isLiquidDispenser()};
        jdbcTemplate.update(INSERT_SQL, args);
        // The fixed value 1L is returned, not a key or the row count from update.
        return 1L;
    }

    @Override
    public List<VmsInstance> getVmsInstances(Quotation quotation) {
        // A quotation with no instances gives an empty list; a null quotation throws before any
        // query runs.
        return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[]{quotation.getId()}, new VmsInstanceSimpleMapper());
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The deleted-row count is dropped; a site with no quotations deletes nothing.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }
}
