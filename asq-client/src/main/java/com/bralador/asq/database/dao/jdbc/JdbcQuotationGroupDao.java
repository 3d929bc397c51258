package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationGroupDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationGroupSimpleMapper;
import com.bralador.asq.database.entities.QuotationGroup;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * This class is responsible for creating and issuing queries.
 *
 */
@Repository("quotationGroupDao")
public class JdbcQuotationGroupDao implements QuotationGroupDao {

    /**
     * Select all records.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_groups";
    /**
     * Delete all records.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_groups";
    /**
     * Delete by customer (site) Id.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_quotation_groups qa "
            + "WHERE qa.quo2gro_parent_quotation_id IN (SELECT q.quotation_id FROM asq_quotations q "
            + "WHERE q.quotation_parent_site_id = ?)";
    /**
     * Insert query string.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_quotation_groups ("
            + "quo2gro_parent_quotation_id, quo2gro_grouping_id, quo2gro_notes, personal_notes, quo2gro_updated, "
            + "quo2gro_part_sum, quo2gro_consumable_sum, quo2gro_digital_services_sum, "
            + "force_requested_interval) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Select by Id query string.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_groups WHERE "
            + "quo2gro_parent_quotation_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public JdbcQuotationGroupDao() {
        super();
    }

    /**
     * Get all records from database.
     *
     * @return A list of all records in the database
     */
    @Override
    public List<QuotationGroup> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationGroupSimpleMapper());
    }

    /**
     * Delete all records.
     */
    @Override
    public void deleteAllRecords() {
        // Clears the whole table, for every quotation.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    /**
     * Insert an Item.
     *
     * @param record
     *         the object to add to the database
     * @return always 1.
     */
    @Override
    public Long insert(QuotationGroup record) {

        // Order must match the nine columns in INSERT_SQL, from the parent quotation id through
        // force_requested_interval. A shifted entry can store values in the wrong columns without
        // error when the types are compatible.
        Object[] objects = {record.getQuo2groQuotationId(), record.getQuo2groGroupingId(), record.getQuo2groNotes(),
                record.getPersonalNotes(), record.getUpdated(), record.getQuo2groPartSum(),
                record.getQuo2groConsumableSum(), record.getQuo2groDigitalServicesSum(),
                record.isForceRequestedInterval()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns 1 whatever update reports.
        return 1L;
    }

    /**
     * Get all the quotation groups.
     */
    @Override
    public List<QuotationGroup> getQuotationGroups(Long id) {
        // Returns all groups of one quotation, matched on quo2gro_parent_quotation_id; the list is
        // empty if it has none.
        return jdbcTemplate
                .query(SELECT_BY_ID_SQL, new Object[] { id }, new QuotationGroupSimpleMapper());
    }

    /**
     * Delete by customer (site) Id.
     *
     * @param customerId
     *         the customer/site ID to delete by.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        // Deletes the groups of every quotation whose parent site is customerId, looked up through
        // asq_quotations.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] { customerId });
    }
}
