/*
 * Reads, inserts and deletes rows of asq_snapshot_visit_tasks through JdbcTemplate, with
 * SnapshotVisitTaskMapper turning each result row into a SnapshotVisitTask. Ids come from the
 * SNAPSHOT_VISIT_TASK sequence through DatabaseDao and are drawn only when an inserted record has
 * none. Rows can be fetched by id, by snapshot, by snapshot and visit together, or by a ten-column
 * match. Deletes work per customer site through the snapshot and quotation tables, or clear the
 * whole table.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotVisitTaskDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotVisitTaskMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotVisitTask;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotVisitTaskDao")
public class JdbcSnapshotVisitTaskDao implements SnapshotVisitTaskDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotVisitTaskDao.class);

    private static final String SELECT_BY_ID_SQL =
            "SELECT * FROM asq_snapshot_visit_tasks WHERE id = ?";

    private static final String SELECT_BY_SNAPSHOT_ID_SQL =
    	    "SELECT * FROM asq_snapshot_visit_tasks WHERE snapshot_id = ?";

    /**
     * The groupId argument of findByDataPk is compared with the grouping_id column; every
     * condition is an equality, so rows holding NULL in any of these columns can never be found
     * here.
     */
    private static final String SELECT_BY_PK_SQL =
    	    "SELECT * FROM asq_snapshot_visit_tasks WHERE snapshot_id = ? AND visit_id = ? AND component_id = ? "
    	    + "AND task_id = ? AND part_id = ? AND part_currency_id = ? AND grouping_id = ? AND subsystem_id = ? "
    	    + "AND recommended_frequency_unit_id = ? AND agreed_frequency_unit_id = ?";

    /**
     * Narrows the snapshot lookup to a single visit; both values are required for a row to match.
     */
    private static final String SELECT_BY_SNAPSHOT_ID_AND_SNAPSHOT_VISIT_ID_SQL =
    	    "SELECT * FROM asq_snapshot_visit_tasks WHERE snapshot_id = ? AND visit_id = ?";

    /**
     * The 26 columns must line up one for one with the array built in insert; the record's group
     * id is written to grouping_id.
     */
    private static final String INSERT_SQL
    	= "INSERT INTO asq_snapshot_visit_tasks "
    	+ "(id, snapshot_id, visit_id, component_id, task_id, part_id, part_quantity, part_price, part_currency_id, grouping_id, "
    	+ "subsystem_id, recommended_interval, recommended_frequency_unit_id, agreed_interval, agreed_frequency_unit_id, group_ordnum, "
    	+ "subsystem_ordnum, asset_ordnum, ref_task_id, task_module, task_status, task_priority, done, transferred, transferred_comments, task_updated) " 
    	+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * Removes task rows whose snapshot belongs to a quotation with the given
     * quotation_parent_site_id; a site with no quotations deletes nothing and raises no error.
     */
    private static final String DELETE_BY_CUSTOMER_SQL
	= "DELETE FROM asq_snapshot_visit_tasks vt "
	+ "WHERE vt.snapshot_id IN "
	+ "(SELECT s.id FROM asq_snapshots s WHERE s.quotation_id "
	+ "IN (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";

    private static final String DELETE_ALL_RECORDS_SQL
	= "DELETE FROM asq_snapshot_visit_tasks";
    
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Autowired	
    private DatabaseDao databaseDao;
    
	@Override
	public long findNextValidId() {
		return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_VISIT_TASK.getSequenceName());
	}

	@Override
	public SnapshotVisitTask findById(Long id) {
		LOGGER.debug("calling SnapshotVisitTask findById({})", id);
		// Exactly one row must match; none, or several, makes JdbcTemplate throw instead of
		// returning null.
		return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {id}, new SnapshotVisitTaskMapper());
	}
	
	@Override
	public List<SnapshotVisitTask> findByDataId(Long id) {
		LOGGER.debug("calling SnapshotVisitTask findById(id: {})", id);
		// Matches snapshot_id, so the result holds every task row of one snapshot.
		return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[] {id}, new SnapshotVisitTaskMapper());
	}
	
	@Override
	public List<SnapshotVisitTask> findByDataPk(Long snapshotId, Long visitId, Long componentId, Long taskId, Long partId,
			Long partCurrencyId, Long groupId, Long subsystemId, Long recommendedFrequencyUnitId,
			Long agreedFrequencyUnitId) {
		LOGGER.debug("calling SnapshotVisitTask findByDataPk(snapshotId: {}, visitId: {}, componentId: {}, taskId: {}, partId: {}, partCurrencyId: {}, groupId: {}, subsystemId: {}, recommendedFrequencyUnitId: {}, agreedFrequencyUnitId: {})", snapshotId, visitId, componentId, taskId, partId, partCurrencyId, groupId, subsystemId, recommendedFrequencyUnitId, agreedFrequencyUnitId);
		// The array order must follow the WHERE clause exactly; swapping two ids would search the
		// wrong columns without any error.
		return jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[] {snapshotId, visitId, componentId, taskId, partId, partCurrencyId, groupId, subsystemId, recommendedFrequencyUnitId, agreedFrequencyUnitId}, new SnapshotVisitTaskMapper());
	}
	
	@Override
	public List<SnapshotVisitTask> findByDataIdAndVisitId(Long id, Long snapshotVisitId) {
		LOGGER.debug("calling SnapshotVisitTask findById(id: {})", id);
		// The first argument binds to snapshot_id and the second to visit_id; an unknown pair
		// gives an empty list.
		return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_AND_SNAPSHOT_VISIT_ID_SQL, new Object[] {id, snapshotVisitId}, new SnapshotVisitTaskMapper());
	}


    @Override
    public Long insert(SnapshotVisitTask record) {
        LOGGER.debug("calling SnapshotVisitTask insert({})", record);
        // The id is set before the statement runs, so if the insert then fails, the record still
        // carries the new id and that sequence value has been used up.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        Object[] objects = new Object[] {
        	    record.getId(),
        	    record.getSnapshotId(),
        	    record.getVisitId(),
        	    record.getComponentId(),
        	    record.getTaskId(),
        	    record.getPartId(),
        	    record.getPartQuantity(),
        	    record.getPartPrice(),
        	    record.getPartCurrencyId(),
        	    record.getGroupId(),
        	    record.getSubsystemId(),
        	    record.getRecommendedInterval(),
        	    record.getRecommendedFrequencyUnitId(),
        	    record.getAgreedInterval(),
        	    record.getAgreedFrequencyUnitId(),
        	    record.getGroupOrdnum(),
        	    record.getSubsystemOrdnum(),
        	    record.getAssetOrdnum(),
        	    record.getRefTaskId(),
        	    record.getTaskModule(),
        	    record.getTaskStatus(),
        	    record.getTaskPriority(),
        	    record.isDone(),
        	    record.isTransferred(),
        	    record.getTransferredComments(),
        	    record.getTaskUpdated()
        };
        // Any database error, such as a duplicate id, comes out of update as a Spring
        // DataAccessException and stops before the id is returned.
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

	@Override
	public int update(SnapshotVisitTask e) {
		return 0;
	}

	@Override
	public List<SnapshotVisitTask> getAllRecords() {
		return null;
	}

	@Override
	public void deleteByCustomer(Long siteId) {
	    jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, siteId);
	}

	@Override
	public void deleteAllRecords() {
	    // Runs with no parameters and no filter, emptying the table whatever snapshot or site the
	    // rows belong to.
	    jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}
}
