/*
 * Reads, inserts and deletes rows of asq_snapshot_vms_instances through JdbcTemplate, with
 * SnapshotVmsInstanceMapper building a SnapshotVmsInstance from each row. Ids come from the
 * SNAPSHOT_VMS_INSTANCE sequence via DatabaseDao, drawn only for records inserted without one. A
 * row is found by its id, all rows of a snapshot by snapshot_id, or one position within a snapshot
 * by snapshot_id plus ordnum. Deletion goes through the snapshot and quotation tables to a
 * customer site, or clears the whole table.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotVmsInstanceDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotVmsInstanceMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotVmsInstance;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotVmsInstanceDao")
public class JdbcSnapshotVmsInstanceDao implements SnapshotVmsInstanceDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotVmsInstanceDao.class);

    private static final String SELECT_BY_ID_SQL =
            "SELECT * FROM asq_snapshot_vms_instances WHERE id = ?";

    private static final String SELECT_BY_SNAPSHOT_ID_SQL =
    	    "SELECT * FROM asq_snapshot_vms_instances WHERE snapshot_id = ?";

    /**
     * ordnum places an instance within its snapshot, so with snapshot 3 and ordnum 2 this returns
     * the rows at that position; the result is still a list and may hold zero or several rows.
     */
    private static final String SELECT_BY_PK_SQL =
    	    "SELECT * FROM asq_snapshot_vms_instances WHERE snapshot_id = ? AND ordnum = ?";
    
    /**
     * Binding is purely by position: the array in insert must list its values in exactly this
     * column order, and any shift stores each later value in the wrong column.
     */
    private static final String INSERT_SQL 
	= "INSERT INTO asq_snapshot_vms_instances "
	+ "(id, snapshot_id, ordnum, serial_number, milking_cows_count, milking_sessions_count_per_cow, cleaning_sessions_count, online_cell_counter, milk_sampler, herd_navigator, hn500_separate, steam_back_flush, sand_bedding, teat_cleaning_additive, sampler_intake, plastic_gripper, batch_milking, vms_hw_2025_frm, milk_cell_analysis, contract_start_date, contract_end_date, agreed_first_service_date, agreed_first_visit_type_id, last_known_service_date, contract_signed, contract_sign_date, initial_pump_running_hours, initial_compressor_running_hours, component_name, support_contract_type_id, yearly_support_fee, use_sponges, use_hydraulic_oil, cleaning_routine_ordnum, parent_reduced_test_date, parent_full_test_date, herd_navigator_installation_date, device_id, skipped_first_hydraulic_oil_visit, transfer_incomplete_tasks, liquid_dispenser) "
	+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Deletes every instance whose snapshot's quotation has the given quotation_parent_site_id,
     * following snapshot to quotation to site; rows of other sites are untouched.
     */
    private static final String DELETE_BY_CUSTOMER_SQL
	= "DELETE FROM asq_snapshot_vms_instances vi "
	+ "WHERE vi.snapshot_id IN "
	+ "(SELECT s.id FROM asq_snapshots s WHERE s.quotation_id "
	+ "IN (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";

    private static final String DELETE_ALL_RECORDS_SQL
	= "DELETE FROM asq_snapshot_vms_instances";
    
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Autowired
    private DatabaseDao databaseDao;
    
	@Override
	public long findNextValidId() {
		return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_VMS_INSTANCE.getSequenceName());
	}

	@Override
	public SnapshotVmsInstance findById(Long id) {
		LOGGER.debug("calling SnapshotVmsInstance findById({})", id);
		// queryForObject turns a missing row into an EmptyResultDataAccessException, so an unknown
		// id throws rather than returning null.
		return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {id}, new SnapshotVmsInstanceMapper());
	}
	
	@Override
	public List<SnapshotVmsInstance> findByDataId(Long id) {
		LOGGER.debug("calling SnapshotVmsInstance findById(id: {})", id);
		// Filters on snapshot_id, giving all instances recorded for one snapshot, or an empty
		// list.
		return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[] {id}, new SnapshotVmsInstanceMapper());
	}

	@Override
	public List<SnapshotVmsInstance> findByDataPk(Long snapshotId, Integer ordnum) {
		LOGGER.debug("calling SnapshotVmsInstance findByDataPk(snapshotId: {}, ordnum: {})", snapshotId, ordnum);
		// snapshotId binds first and ordnum second, following the WHERE clause; a null for either
		// matches nothing.
		return jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[] {snapshotId, ordnum}, new SnapshotVmsInstanceMapper());
	}

	@Override
	public Long insert(SnapshotVmsInstance record) {
		LOGGER.debug("calling SnapshotVmsInstance insert({})", record);
        // Only a null id triggers a sequence draw, so a record that already has an id is inserted
        // with that id unchanged.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        // Each entry sits at the same position as its column: the boolean flags read through the
        // is getters go to columns such as sampler_intake and vms_hw_2025_frm, and the entries
        // after contract_sign_date continue in the same order.
        Object[] objects = new Object[] {
        	    record.getId(),
        	    record.getSnapshotId(),
        	    record.getOrdnum(),
        	    record.getSerialNumber(),
        	    record.getMilkingCowsCount(),
        	    record.getMilkingSessionsCountPerCow(),
        	    record.getCleaningSessionsCount(),
        	    record.getOnlineCellCounter(),
        	    record.getMilkSampler(),
        	    record.getHerdNavigator(),
        	    record.getHn500Separate(),
        	    record.getSteamBackFlush(),
        	    record.getSandBedding(),
        	    record.getTeatCleaningAdditive(),
        	    record.isSamplerIntake(),
        	    record.isPlasticGripper(),
        	    record.isBatchMilking(),
        	    record.isVmsHwFrm2025(),
        	    record.isMilkCellAnalysis(),
        	    record.getContractStartDate(),
        	    record.getContractEndDate(),
        	    record.getAgreedFirstServiceDate(),
        	    record.getAgreedFirstVisitTypeId(),
        	    record.getLastKnownServiceDate(),
        	    record.isContractSigned(),
        	    record.getContractSignDate(),
        	    record.getInitialPumpRunningHours(),
        	    record.getInitialCompressorRunningHours(),
        	    record.getComponentName(),
        	    record.getSupportContractTypeId(),
        	    record.getYearlySupportFee(),
        	    record.getUseSponges(),
        	    record.getUseHydraulicOil(),
        	    record.getCleaningRoutineOrdnum(),
        	    record.getParentReducedTestDate(),
        	    record.getParentFullTestDate(),
        	    record.getHerdNavigatorInstallationDate(),
        	    record.getDeviceId(),
        	    record.isSkippedFirstHydraulicOilVisit(),
        	    record.isTransferIncompleteTasks(),
        	    record.isLiquidDispenser()
        };
        // A failure here leaves the id already set on the record, because the assignment above ran
        // first.
        jdbcTemplate.update(INSERT_SQL, objects);    
        return record.getId();
	}

	@Override
	public int update(SnapshotVmsInstance e) {
		return 0;
	}

	@Override
	public List<SnapshotVmsInstance> getAllRecords() {
		return null;
	}

	@Override
	public void deleteByCustomer(Long siteId) {
	    jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, siteId);
	}

	@Override
	public void deleteAllRecords() {
	    // Deletes every instance row with no condition at all, unlike deleteByCustomer.
	    jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}
}
