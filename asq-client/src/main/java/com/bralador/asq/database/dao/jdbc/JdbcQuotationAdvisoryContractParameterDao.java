/*
 * Stores a quotation's advisory contract parameters in asq_quotation_advisory_contract_parameters
 * through a Spring JdbcTemplate. A row holds travel cost by distance and by time, distance, travel
 * time, fixed visit fee, the advisory service visit value, service start and end dates and an
 * include-in-summary flag. The quotation id keys lookup and update, and findById expects at most
 * one row per quotation. Rows are mapped by QuotationAdvisoryContractParameterSimpleMapper.
 * Deletion works either on the whole table or, through a subquery against asq_quotations, on every
 * quotation that belongs to one parent site.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationAdvisoryContractParameterDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationAdvisoryContractParameterSimpleMapper;
import com.bralador.asq.database.entities.QuotationAdvisoryContractParameter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The Class JdbcQuotationAdvisoryContractParameterDao access the quotation advisory contract parameter table via JDBC.
 */
@Repository(value = "quotationAdvisoryContractParameterDao")
public class JdbcQuotationAdvisoryContractParameterDao implements QuotationAdvisoryContractParameterDao {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcQuotationAdvisoryContractParameterDao.class);

    /** The Constant INSERT_SQL. */
    private static final String INSERT_SQL = "INSERT INTO asq_quotation_advisory_contract_parameters"
            + " (QUOTATION_ID, TRAVEL_COST_DISTANCE, DISTANCE, TRAVEL_COST_TIME, TRAVEL_TIME, FIXED_VISIT_FEE,"
            + " ADVISORY_SERVICE_VISIT, ADVISORY_SERVICE_START_DATE, ADVISORY_SERVICE_END_DATE, INCLUDE_IN_SUMMARY)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /** The Constant UPDATE_SQL. */
    private static final String UPDATE_SQL = "UPDATE asq_quotation_advisory_contract_parameters SET TRAVEL_COST_DISTANCE = ?, DISTANCE = ?,"
            + " TRAVEL_COST_TIME = ?, TRAVEL_TIME = ?, FIXED_VISIT_FEE = ?, ADVISORY_SERVICE_VISIT = ?,"
            + " ADVISORY_SERVICE_START_DATE = ?, ADVISORY_SERVICE_END_DATE = ?, INCLUDE_IN_SUMMARY = ?"
            + " WHERE quotation_id = ?";

    /** The Constant SELECT_BY_ID_SQL. */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_advisory_contract_parameters"
            + " WHERE quotation_id = ?";

    /** The Constant SELECT_ALL_RECORDS_SQL. */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_advisory_contract_parameters";

    /** The Constant DELETE_ALL_RECORDS_SQL. */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_advisory_contract_parameters";

    /** The Constant DELETE_BY_CUSTOMER_SQL. */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_quotation_advisory_contract_parameters qa"
            + " WHERE qa.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q"
            + " WHERE q.quotation_parent_site_id = ?)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public QuotationAdvisoryContractParameter findById(Long quotationId) {
        QuotationAdvisoryContractParameter record = null;
        try {
            // Exactly one row is expected for the quotation; none or several raise a
            // DataAccessException that is swallowed, giving null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL,
                    new Object[] { quotationId }, new QuotationAdvisoryContractParameterSimpleMapper());
        } catch (DataAccessException exception) {
        }
        return record;
    }

    @Override
    public Long insert(final QuotationAdvisoryContractParameter record) {
        // The quotation id comes first to match INSERT_SQL, and since no key is generated, the
        // caller's quotation id is returned as the row's identity.
        final Object[] objects = new Object[] {
                record.getQuotationId(),
                record.getTravelCostDistance(), record.getDistance(), record.getTravelCostTime(),
                record.getTravelTime(), record.getFixedVisitFee(), record.getAdvisoryServiceVisit(),
                record.getAdvisoryServiceStartDate(), record.getAdvisoryServiceEndDate(),
                record.getIncludeInSummary()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getQuotationId();
    }

    @Override
    public void update(final QuotationAdvisoryContractParameter record) {
        // The nine data columns are overwritten and the quotation id binds the WHERE clause. The
        // row count is discarded, so updating a quotation that has no row has no effect and gives
        // no signal.
        jdbcTemplate.update(UPDATE_SQL,
                new Object[] {
                        record.getTravelCostDistance(), record.getDistance(), record.getTravelCostTime(),
                        record.getTravelTime(), record.getFixedVisitFee(), record.getAdvisoryServiceVisit(),
                        record.getAdvisoryServiceStartDate(), record.getAdvisoryServiceEndDate(),
                        record.getIncludeInSummary(),
                        record.getQuotationId()
                });
    }

    @Override
    public List<QuotationAdvisoryContractParameter> getAllRecords() {
        // Returns every row in no guaranteed order, because the query has no ORDER BY.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationAdvisoryContractParameterSimpleMapper());
    }


    @Override
    public void deleteAllRecords() {
        // Runs the statement through execute with no parameters and no returned count, emptying
        // the table for every quotation at once.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // customerId binds q.quotation_parent_site_id, so each parameter row whose quotation
        // belongs to that parent site is deleted. Example: customerId 12 removes the rows of all
        // quotations with quotation_parent_site_id 12 and leaves other quotations' rows in place.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

}
