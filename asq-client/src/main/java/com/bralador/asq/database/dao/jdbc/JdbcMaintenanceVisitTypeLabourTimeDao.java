/*
 * Stores one labour time for each pair of quotation and visit type, using JdbcTemplate and
 * MaintenanceVisitTypeLabourTimeSimpleMapper. Rows are inserted and updated by that key pair, and
 * can be read singly or for a whole quotation. They are removed either all at once or for every
 * quotation under one site.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MaintenanceVisitTypeLabourTimeDao;
import com.bralador.asq.database.dao.jdbc.mappers.MaintenanceVisitTypeLabourTimeSimpleMapper;
import com.bralador.asq.database.entities.MaintenanceVisitTypeLabourTime;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("maintenanceVisitTypeLabourTimeDao")
public class JdbcMaintenanceVisitTypeLabourTimeDao implements MaintenanceVisitTypeLabourTimeDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_maintenance_visit_type_labour_times";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_maintenance_visit_type_labour_times";
    private static final String INSERT_SQL =
        "INSERT INTO asq_maintenance_visit_type_labour_times " +
        "(quotation_id, visit_type_id, visit_type_labor_time) " +
        "VALUES (?, ?, ?)";
    /**
     * Only the labour time can change. The two key columns appear only in the WHERE clause.
     */
    private static final String UPDATE_SQL =
        "UPDATE asq_maintenance_visit_type_labour_times " +
        "SET visit_type_labor_time = ? " +
        "WHERE quotation_id = ? AND visit_type_id = ?";
    private static final String SELECT_BY_ID_SQL =
        "SELECT * FROM asq_maintenance_visit_type_labour_times WHERE quotation_id = ? AND visit_type_id = ?";
    private static final String SELECT_ALL_BY_QUOTATION_SQL =
        "SELECT * FROM asq_maintenance_visit_type_labour_times WHERE quotation_id = ?";
    /**
     * The single parameter is matched against quotation_parent_site_id. Rows for every quotation
     * under that site are removed.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
        "DELETE FROM asq_maintenance_visit_type_labour_times mvt " +
        "WHERE mvt.quotation_id IN (" +
        "SELECT q.quotation_id " +
        "FROM asq_quotations q " +
        "WHERE q.quotation_parent_site_id = ?" +
        ")";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(MaintenanceVisitTypeLabourTime record) {
        Object[] objects = new Object[] { record.getQuotationId(), record.getVisitTypeId(), record.getVisitTypeLaborTime() };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the visit type id, not the quotation id or a generated key. Callers that need
        // the full key already hold it in the record.
        return record.getVisitTypeId();
    }

    @Override
    public void update(MaintenanceVisitTypeLabourTime record) {
        // The affected-row count is dropped. A record whose key pair has no row changes nothing
        // and raises no error.
        jdbcTemplate.update(UPDATE_SQL, record.getVisitTypeLaborTime(), record.getQuotationId(), record.getVisitTypeId());
    }

    @Override
    public MaintenanceVisitTypeLabourTime findById(Long quotationId, Long visitTypeId) {
        // queryForObject expects exactly one row. If none matches, Spring throws
        // EmptyResultDataAccessException, and this method lets it reach the caller.
        return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {
            quotationId, visitTypeId
        }, new MaintenanceVisitTypeLabourTimeSimpleMapper());
    }

    @Override
    public List<MaintenanceVisitTypeLabourTime> getAllByQuotation(Long quotationId) {
        // Returns an empty list when the quotation has no labour times.
        return jdbcTemplate.query(SELECT_ALL_BY_QUOTATION_SQL, new Object[] {
            quotationId
        }, new MaintenanceVisitTypeLabourTimeSimpleMapper());
    }

    @Override
    public List<MaintenanceVisitTypeLabourTime> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MaintenanceVisitTypeLabourTimeSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        // Removes the rows of every quotation.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The customer id is bound to the site id column in the subquery of
        // DELETE_BY_CUSTOMER_SQL.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }
}
