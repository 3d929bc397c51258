/*
 * Stores maintenance visits for quotations through Spring's JdbcTemplate and maps rows back with
 * MaintenanceVisitSimpleMapper. The caller supplies the visit id on insert, and findNextValidId
 * can provide one from a named database sequence. Updating a visit takes three statements in a
 * fixed order. First it rewrites the visit row, then it deletes all of the visit's task rows, then
 * it re-inserts in one batch only the tasks that are done or have a comment. After an update, the
 * task table holds the filtered task list. Bulk deletes cover the whole table or every quotation
 * under one site.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.MaintenanceVisitDao;
import com.bralador.asq.database.dao.jdbc.mappers.MaintenanceVisitSimpleMapper;
import com.bralador.asq.database.entities.Visit;
import com.bralador.asq.database.entities.VisitTask;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("maintenanceVisitDao")
public class JdbcMaintenanceVisitDao implements MaintenanceVisitDao {

    /**
     * Used only to log each task as its parameters are bound during the batch insert.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcMaintenanceVisitDao.class);

    // @formatter:off
    /* General */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_maintenance_visits";
    /**
     * This statement has no WHERE clause, so it removes every visit row. It does not touch rows in
     * asq_visit_tasks.
     */
    private static final String DELETE_ALL_RECORDS_SQL =
        "DELETE FROM asq_maintenance_visits";
    /**
     * The single parameter is compared with quotation_parent_site_id. Every visit whose parent
     * quotation belongs to that site is removed.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
        "DELETE FROM asq_maintenance_visits mv " +
        "WHERE mv.visit_parent_quotation_id IN (" +
        "SELECT q.quotation_id " +
        "FROM asq_quotations q " +
        "WHERE q.quotation_parent_site_id = ?" +
        ")";

    /* Maintenance Visits table */
    private static final String INSERT_SQL =
        "INSERT INTO asq_maintenance_visits " +
        "("
        + "visit_id, visit_parent_quotation_id, visit_type_id, visit_completed, visit_date, actual_service_date, " +
        "visit_labor_time, visit_completed_frequency, asset_ordnum, subsystem_id, actual_pump_running_hours, " +
        "actual_compressor_running_hours, " +
        "reduced_test, reduced_test_date, full_test, full_test_date, notes, downtime, transfer_incomplete_tasks"
        + ") "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The key is the pair of visit id and parent quotation id. The 17 SET placeholders come first
     * and the two key placeholders last, and updateVisitItself follows the same order.
     */
    private static final String UPDATE_SQL =
        "UPDATE asq_maintenance_visits SET visit_type_id = ?, visit_completed = ?, visit_date = ?, " +
        "actual_service_date = ?, visit_labor_time = ?, visit_completed_frequency = ?, asset_ordnum = ?, " +
        "subsystem_id = ?, actual_pump_running_hours = ?, actual_compressor_running_hours = ?, " +
        "reduced_test = ?, reduced_test_date = ?, full_test = ?, full_test_date = ?, notes = ?, downtime = ?, transfer_incomplete_tasks = ? " +
        "WHERE visit_id = ? AND visit_parent_quotation_id = ?";
    /**
     * Despite the constant's name, this filters on the parent quotation id, so it returns every
     * visit of one quotation.
     */
    private static final String SELECT_BY_ID_SQL =
        "SELECT * FROM asq_maintenance_visits WHERE visit_parent_quotation_id = ?";

    /* Maintenance Tasks table */
    private static final String INSERT_QUOTATION_VISIT_TASKS_SQL =
        "INSERT INTO asq_visit_tasks ("
        + "visit_id, quotation_id, component_id, task_id, part_id, part_quantity, part_price, "
        + "part_currency_id, grouping_id, subsystem_id, recommended_interval, agreed_interval, "
        + "asset_ordnum, recommended_frequency_unit_id, agreed_frequency_unit_id, ref_task_id, task_module, task_priority, task_status, "
        + "done, comments, transferred, transferred_comments, task_updated"
        + ") "
        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // @formatter:on

    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Used only to draw the next visit id from a named sequence.
     */
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public List<Visit> getAllRecords() {
        // An empty table yields an empty list.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MaintenanceVisitSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public Long insert(Visit record) {
        // The element order must match the 19 columns of INSERT_SQL. A new column needs a name, a
        // placeholder and an array element, all at the same position.
        Object[] objects = new Object[] { record.getId(), record.getVisitParentQuotationId(), record.getVisitTypeId(),
                record.getVisitCompleted(), record.getVisitDate(), record.getActualServiceDate(),
                record.getVisitLaborTime(), record.getVisitCompletedFrequency(),
                record.getAssetOrdnum(), record.getSubsystemId(),
                record.getActualPumpRunningHours(), record.getActualCompressorRunningHours(),
                record.isReducedTest(), record.getReducedTestDate(),
                record.isFullTest(), record.getFullTestDate(),
                record.getNotes(), record.isDowntime(), record.isTransferIncompleteTasks() };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id the caller supplied, not a generated key, so the record must carry its id
        // before the insert, for example one from findNextValidId.
        return record.getId();
    }

    @Override
    public List<Visit> getQuotationVisits(Long quotationId) {
        // Returns an empty list when the quotation has no visits.
        return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[] {
            quotationId
        }, new MaintenanceVisitSimpleMapper());
    }

    /**
     * The count returned is only that of the visit row. If it is 0 because no row matched, the
     * task delete and re-insert still run for the same id pair.
     */
    @Override
    public int update(Visit visit) throws ServiceException {
        int updatedRecordCount = updateVisitItself(visit);
        // The delete must come before the insert. In the reverse order, the freshly inserted tasks
        // would be removed at once.
        deleteTasks(visit);
        insertTasks(visit);
        return updatedRecordCount;
    }

    private int updateVisitItself(Visit visit) {
        // Arguments are positional: the 17 SET values in column order, then the visit id and
        // parent quotation id for the WHERE clause.
        return jdbcTemplate.update(UPDATE_SQL, visit.getVisitTypeId(), visit.getVisitCompleted(),
                visit.getVisitDate(), visit.getActualServiceDate(), visit.getVisitLaborTime(),
                visit.getVisitCompletedFrequency(), visit.getAssetOrdnum(),
                visit.getSubsystemId(), visit.getActualPumpRunningHours(), visit.getActualCompressorRunningHours(),
                visit.isReducedTest(), visit.getReducedTestDate(),
                visit.isFullTest(), visit.getFullTestDate(),
                visit.getNotes(), visit.isDowntime(), visit.isTransferIncompleteTasks(),
                visit.getId(), visit.getVisitParentQuotationId());
    }

    private void deleteTasks(Visit visit) {
        // Removes every stored task of this visit within its quotation, including tasks that are
        // no longer in the new list.
        jdbcTemplate.update("DELETE FROM asq_visit_tasks WHERE visit_id = ? AND quotation_id = ?",
                visit.getId(), visit.getVisitParentQuotationId());
    }

    private void insertTasks(Visit visit) {
        // insert task list
        final List<VisitTask> visitTasks = new ArrayList<VisitTask>();
        // The task list is iterated directly, so it must not be null.
        for (VisitTask record : visit.getTaskList()) {
            // Only tasks that are done or have a non-null comment are kept. Example: take three
            // tasks, one done with no comment, one not done with a comment, and one with neither.
            // The first two are written and the third is dropped.
            if (record.isDone() || record.getComments() != null) {
                visitTasks.add(record);
            }
        }

        // When no task qualifies, the batch call is skipped and the visit ends up with no task
        // rows.
        if (!visitTasks.isEmpty()) {
            jdbcTemplate.batchUpdate(
                    INSERT_QUOTATION_VISIT_TASKS_SQL, new BatchPreparedStatementSetter() {
                        @Override
                        public void setValues(PreparedStatement ps, int i) throws SQLException {
                            // i runs from 0 to getBatchSize() - 1 and indexes the filtered list,
                            // not the visit's full task list.
                            VisitTask visitTask = visitTasks.get(i);
                            LOGGER.debug("            insert {}", visitTask);
                            // Indexes start at 1 as JDBC requires. Each helper call's return value
                            // becomes the index for the next call, so the 24 calls below must
                            // follow the column order of INSERT_QUOTATION_VISIT_TASKS_SQL.
                            int psIndex = 1;
                            // The visit and quotation ids bound here come from the task itself,
                            // not from the visit. They must equal the visit's pair, or deleteTasks
                            // will not find these rows on the next update.
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getVisitId(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getQuotationId(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getComponentId(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getTaskId(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getPartId(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getPartQuantity(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getPartPrice(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getPartCurrencyId(),
                                    psIndex);
                            // The task's group id fills the grouping_id column.
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getGroupId(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getSubsystemId(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getRecommendedInterval(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getAgreedInterval(),
                                    psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getAssetOrdnum(),
                                    psIndex);
                            psIndex = DatabaseHelper
                                    .addParameterToPreparedStatement(ps, visitTask.getRecommendedFrequencyUnitId(), psIndex);
                            psIndex = DatabaseHelper
                                    .addParameterToPreparedStatement(ps, visitTask.getAgreedFrequencyUnitId(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getRefTaskId(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getTaskModule(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getTaskPriority(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getTaskStatus(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.isDone(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getComments(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.isTransferred(), psIndex);
                            psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getTransferredComments(), psIndex);
                            // task_updated is the last placeholder, so the index returned here is
                            // not needed.
                            DatabaseHelper.addParameterToPreparedStatement(ps, visitTask.getTaskUpdated(), psIndex);
                        }

                        @Override
                        public int getBatchSize() {
                            // Matches the filtered count, so setValues runs once for each kept
                            // task.
                            return visitTasks.size();
                        }
                    });
        }
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The customer id is bound to the site id column in the subquery of
        // DELETE_BY_CUSTOMER_SQL.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    @Override
    public long findNextValidId() {
        // Delegates to DatabaseDao with the sequence name held by SequenceEnum.MAINTENANCE_VISITS.
        return databaseDao.nextSequenceId(SequenceEnum.MAINTENANCE_VISITS.getSequenceName());
    }

}
