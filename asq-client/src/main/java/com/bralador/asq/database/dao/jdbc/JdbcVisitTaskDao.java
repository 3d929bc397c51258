/*
 * Writes and reads maintenance task rows in asq_visit_tasks, each tied to a visit and a quotation
 * and carrying part, price, interval, ordering and status data. Rows are read back through
 * VisitTaskSimpleMapper, either the whole table or the tasks of one visit and quotation pair.
 * Deletion works either on the whole table or on the tasks of every quotation that belongs to one
 * parent site.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.VisitTaskDao;
import com.bralador.asq.database.dao.jdbc.mappers.VisitTaskSimpleMapper;
import com.bralador.asq.database.entities.VisitTask;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("visitTaskDao")
public class JdbcVisitTaskDao implements VisitTaskDao {

	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_visit_tasks";
	private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_visit_tasks";
	/**
	 * The subquery turns a site id into its quotation ids, so tasks are removed through the
	 * quotation link while asq_quotations itself is left untouched.
	 */
	private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_visit_tasks vt WHERE vt.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?)";

	private static final String INSERT_SQL = "INSERT INTO asq_visit_tasks (visit_id, quotation_id, component_id, task_id, part_id, part_quantity, part_price, part_currency_id, grouping_id, subsystem_id, recommended_interval, agreed_interval, group_ordnum, subsystem_ordnum, asset_ordnum, recommended_frequency_unit_id, agreed_frequency_unit_id, ref_task_id, task_module, task_priority, task_status, done, comments, transferred, transferred_comments, task_updated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_visit_tasks WHERE visit_id = ? AND quotation_id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public List<VisitTask> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new VisitTaskSimpleMapper());
	}

	@Override
	public void deleteAllRecords() {
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}

    @Override
	public Long insert(VisitTask record) {
		// Array order must match the 26 columns of INSERT_SQL one for one. getGroupId fills
		// grouping_id, and the two boolean flags go to done and transferred.
		Object[] objects = new Object[] {
			record.getVisitId(),
			record.getQuotationId(),
			record.getComponentId(),
			record.getTaskId(),
			record.getPartId(),
			record.getPartQuantity(),
			record.getPartPrice(),
			record.getPartCurrencyId(),
			record.getGroupId(),
			record.getSubsystemId(),
			record.getRecommendedInterval(),
			record.getAgreedInterval(),
			record.getGroupOrdnum(),
			record.getSubsystemOrdnum(),
			record.getAssetOrdnum(),
			record.getRecommendedFrequencyUnitId(),
			record.getAgreedFrequencyUnitId(),
			record.getRefTaskId(),
			record.getTaskModule(),
			record.getTaskPriority(),
			record.getTaskStatus(),
			record.isDone(),
			record.getComments(),
			record.isTransferred(),
			record.getTransferredComments(),
			record.getTaskUpdated()
		};

		jdbcTemplate.update(INSERT_SQL, objects);
		// No generated key is read back. The visit id from the record is returned, so every task
		// of one visit gives the same value.
		return record.getVisitId();
	}

    /**
     * Although the constant is named for an id, the query can match many rows: every task of the
     * given visit under the given quotation.
     */
    @Override
    public List<VisitTask> getVisitTasks(Long visitId, Long quotationId) {
        return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[]{visitId, quotationId}, new VisitTaskSimpleMapper());
    }

    /**
     * customerId is bound to quotation_parent_site_id. Nothing is removed if that site has no
     * quotations.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
    	jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[]{customerId});
    }

}
