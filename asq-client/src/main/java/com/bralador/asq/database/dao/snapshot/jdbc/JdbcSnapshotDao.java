/*
 * Persists and queries asq_snapshots rows and maps results to Snapshot through SnapshotMapper.
 * JdbcTemplate runs the positional statements, and NamedParameterJdbcTemplate runs the one query
 * that takes a list of quotation ids. New rows get an id from the snapshot sequence via
 * DatabaseDao when none is set. Snapshots can be selected by their own id, by quotation id, or by
 * quotation id split on whether amendment_count is zero. Customer deletion here removes snapshot
 * rows that the asset and VMS-instance deletions look up in their subqueries, so those deletions
 * must run first.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotMapper;
import com.bralador.asq.database.entities.snapshot.Snapshot;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotDao")
public class JdbcSnapshotDao implements SnapshotDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotDao.class);

	/**
	 * There are 52 columns and 52 placeholders, filled by position from insert; for example,
	 * counting from zero, isContractSigned at index 18 lands in contract_signed and getTransferId
	 * at index 47 in snapshot_transfer_id.
	 */
	private static final String INSERT_SQL = "INSERT INTO asq_snapshots (id, quotation_id, name, system_id, "
			+ "system_style_id, system_type_id, system_model_id, contract_start_date, contract_end_date, "
			+ "plant_installation_date, agreed_first_service_date, last_known_service_date, labor_sum, "
			+ "part_discount, consumable_discount, labor_discount, billing_frequency, payment_term, "
			+ "contract_signed, contract_sign_date, yield_per_cow, additional_labor_fee, show_part_discount, "
			+ "show_consumable_discount, show_labor_discount, installation_type, quotation_total_sum, labor_type, "
			+ "first_delivery_date, downtime_from_date, downtime_to_date, downtime_maintenance_date, "
			+ "downtime_consumable_delivery_date, interest_application_frequency, labor_mileage, labor_travel_cost, "
			+ "labor_travel_distance, support_contract_type_id, yearly_support_fee, labor_dealer_flag, "
			+ "consumable_dealer_flag, part_dealer_flag, complete_delivery, running_hours, amendment_count, "
			+ "latest_amendment_date, pre_wcf, snapshot_transfer_id, transfer_incomplete_tasks, user_supplier_id, "
			+ "use_cartridge_smt_kit, use_cartridge_delivery_first)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "?, ?)";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_snapshots WHERE id = ?";
	// %s is replaced by the comparison operator ("=" or "<>")
	private static final String SELECT_BY_ID_AND_AMENDMENT_COUNT_SQL = "SELECT * FROM asq_snapshots WHERE quotation_id = ? AND amendment_count %s 0";
	private static final String SELECT_BY_QUOTATION_ID_SQL =  "SELECT * FROM asq_snapshots WHERE quotation_id = ?";
	/**
	 * One level shallower than the child tables' deletes: snapshots are found directly by their
	 * quotation's parent site id.
	 */
	private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_snapshots s "
			+ "WHERE s.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q " +
            "WHERE q.quotation_parent_site_id = ?)";

	/**
	 * The named parameter is expanded by NamedParameterJdbcTemplate into one placeholder per list
	 * element.
	 */
	private static final String SELECT_QUOTATION_SNAPSHOT_IDS_SQL = "SELECT id FROM asq_snapshots WHERE quotation_id IN (:quotationIds)";

    /**
     * The first placeholder takes the new transfer id and the second selects the row;
     * updateTransferId binds them in that order.
     */
    private static final String UPDATE_TRANSFER_ID_SQL = "UPDATE asq_snapshots SET snapshot_transfer_id = ? WHERE id = ?";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshots";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Used only by getQuotationSnapshotPks, because only the named-parameter template expands a
	 * list into an IN clause.
	 */
	@Autowired
	private NamedParameterJdbcTemplate namedJdbcTemplate;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public long findNextValidId() {
		// Draws from the sequence named by SequenceEnum.SNAPSHOT; insert calls this only for
		// records without an id.
		return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT.getSequenceName());
	}

	@Override
	public Snapshot findById(Long id) {
		LOGGER.debug("calling Snapshot findById(id: {})", id);
		// queryForObject throws EmptyResultDataAccessException when no snapshot has this id,
		// rather than returning null.
		return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new SnapshotMapper());
	}

	@Override
	public List<Snapshot> findByDataIdByAmendmentCount(Long id, boolean appendicesContract) {
		LOGGER.debug("calling Snapshots findByDataIdByAmendmentCount(id: {}, amendmentCount: {})", id, appendicesContract);
		// true builds "amendment_count <> 0" and false builds "amendment_count = 0"; a row whose
		// amendment_count is null satisfies neither comparison and never appears.
		String sqlQuery = String.format(SELECT_BY_ID_AND_AMENDMENT_COUNT_SQL, appendicesContract ? "<>" : "=");
		return jdbcTemplate.query(sqlQuery, new Object[] { id }, new SnapshotMapper());

	}

	@Override
	public List<Snapshot> findByDataId(Long id) {
		LOGGER.debug("calling Snapshot findByDataId(id: {})", id);
		// Returns all snapshots of the quotation with this id, or an empty list when there are
		// none.
		return jdbcTemplate.query(SELECT_BY_QUOTATION_ID_SQL, new Object[] { id }, new SnapshotMapper());
	}

	@Override
	public List<Snapshot> findByDataPk(Long id) {
		LOGGER.debug("calling SnapshotVmsInstance findByDataPk(id: {})", id);
		// Runs the same statement as findById but through query, so a missing id gives an empty
		// list instead of an exception.
		return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[] { id }, new SnapshotMapper());
	}

	@Override
	public Long insert(Snapshot record) {
		LOGGER.debug("calling Snapshot insert({})", record);
		// Only a null id is replaced, and the new value is stored on the record before it is
		// bound.
		if (record.getId() == null) {
			record.setId(findNextValidId());
		}
		Object[] objects = new Object[] { record.getId(), record.getQuotationId(), record.getName(), record.getSystemId(),
				record.getStyleId(), record.getTypeId(), record.getModelId(), record.getContractStartDate(),
				record.getContractEndDate(), record.getPlantInstallationDate(), record.getAgreedFirstServiceDate(),
				record.getLastKnownServiceDate(), record.getLaborSum(), record.getPartDiscount(),
				record.getConsumableDiscount(), record.getLaborDiscount(), record.getBillingFrequency(),
				record.getPaymentTerm(), record.isContractSigned(), record.getContractSignDate(),
				record.getYieldPerCow(), record.getAdditionalLaborFee(), record.isShowPartDiscount(),
				record.isShowConsumableDiscount(), record.isShowLaborDiscount(), record.getInstallationType(),
				record.getQuotationTotalSum(), record.getLaborType(), record.getFirstDeliveryDate(),
				record.getDowntimeFromDate(), record.getDowntimeToDate(), record.getDowntimeMaintenanceDate(),
				record.getDowntimeConsumableDeliveryDate(), record.getInterestApplicationFrequency(),
				record.getLaborMileage(), record.getLaborTravelCost(), record.getLaborTravelDistance(),
				record.getSupportContractTypeId(), record.getYearlySupportFee(), record.isLaborDealerFlag(),
				record.isConsumableDealerFlag(), record.isPartDealerFlag(), record.getCompleteDelivery(),
				record.getRunningHours(), record.getAmendmentCount(), record.getLatestAmendmentDate(), record.isPreWcf(),
				record.getTransferId(), record.isTransferIncompleteTasks(), record.getUserSupplierId(),
				record.getUseCartridgeSmtKit(), record.getUseCartridgeDeliveryFirst() };

		jdbcTemplate.update(INSERT_SQL, objects);

		return record.getId();
	}

	@Override
	public List<Long> getQuotationSnapshotPks(List<Long> quotationIds) {
        LOGGER.debug("calling Snapshot getQuotationSnapshotPks(quotationIds: {})", quotationIds);
        MapSqlParameterSource inQueryParams = new MapSqlParameterSource();
        inQueryParams.addValue("quotationIds", quotationIds);
        // Fetches only the id column as Long; for example, quotationIds [4, 9] becomes "IN (?, ?)"
        // and returns the ids of the snapshots of either quotation.
        return namedJdbcTemplate.queryForList(SELECT_QUOTATION_SNAPSHOT_IDS_SQL, inQueryParams, Long.class);
	}

	@Override
	public int update(Snapshot record) {
		return 0;
	}

    @Override
    public void updateTransferId(Long transferId, Long id) {
	    // The argument order must match UPDATE_TRANSFER_ID_SQL; if the two were swapped, the
	    // transfer id would be used to pick the row.
	    Object[] objects = new Object[] { transferId, id };
        jdbcTemplate.update(UPDATE_TRANSFER_ID_SQL, objects);
    }

	@Override
	public List<Snapshot> getAllRecords() {
		return null;
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		// Removes the asq_snapshots rows that the snapshot asset and VMS-instance deletions read
		// in their subqueries; if this runs first, those child rows are left in place.
		jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
	}

    @Override
    public void deleteAllRecords() {
        // Deletes every snapshot row with no condition.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
