/*
 * Stores dashboard quotations and reads them back with their customer's name, validation flag and
 * dealer id, and sums labor cost or contract value over a set of dealers or customers. Inserts
 * take their id from a database sequence through the sequence helper, so new rows get ids from the
 * same sequence that the other helper methods read and recreate. Lookups by dealer or customer
 * build an IN clause whose placeholders and key array both come from one ParametersGenerator. Read
 * and sum methods catch data access failures, log them and return null, an empty list or zero
 * instead of throwing.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.ParametersGenerator;
import com.bralador.asq.database.dao.DashboardQuotationDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.DashboardQuotationMapper;
import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository( "dashboardQuotationDao" )
public class JdbcDashboardQuotationDao implements DashboardQuotationDao {

    /**
     * Inner join, so a quotation whose customer row is missing is left out of every read built on
     * this query.
     */
    private static final String SELECT_ALL_RECORDS_SQL =
            "SELECT adq.*, " +
            "       adc.customer_name, adc.validated, adc.dashboard_dealer_id " +
            "  FROM asq_dashboard_quotations adq " +
            " JOIN asq_dashboard_customers adc ON adq.dashboard_customer_id = adc.id";

    /**
     * Same join as the full listing, narrowed to one quotation id.
     */
    private static final String SELECT_BY_ID_SQL =
            "SELECT adq.*, " +
                    "       adc.customer_name, adc.validated, adc.dashboard_dealer_id " +
                    "  FROM asq_dashboard_quotations adq " +
                    " JOIN asq_dashboard_customers adc ON adq.dashboard_customer_id = adc.id " +
                    " WHERE adq.id = ?";

    /**
     * The fourteen placeholders are bound by position, so the value array in insert must list its
     * values in exactly this column order.
     */
    private static final String INSERT_SQL =
            "INSERT INTO asq_dashboard_quotations ( " +
                "id, " +
                "quotation_name, " +
                "contract_signed, " +
                "system_id, " +
                "system_style_id, " +
                "system_type_id, " +
                "system_count, " +
                "dashboard_customer_id, " +
                "services_performed, " +
                "services_remaining, " +
                "labor_cost, " +
                "cow_count, " +
                "milking_point_count, " +
                "contract_value " +
            ") " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * COALESCE turns the NULL that SUM gives over zero matching rows into 0, so the caller always
     * gets a number. The join is needed because the dealer filter appended later is on the
     * customer table.
     */
    private static final String SELECT_TOTAL_LABOR_COST_SQL =
            "SELECT COALESCE(SUM(q.LABOR_COST), 0) " +
                    "FROM ASQ_DASHBOARD_QUOTATIONS q " +
                    "JOIN ASQ_DASHBOARD_CUSTOMERS c " +
                    "    ON q.DASHBOARD_CUSTOMER_ID = c.ID";

    private static final String SELECT_TOTAL_CONTRACT_VALUE_SQL =
            "SELECT COALESCE(SUM(q.CONTRACT_VALUE), 0) " +
                    "FROM ASQ_DASHBOARD_QUOTATIONS q " +
                    "JOIN ASQ_DASHBOARD_CUSTOMERS c " +
                    "    ON q.DASHBOARD_CUSTOMER_ID = c.ID";

    /**
     * No customer join here, because the filter appended by getLaborCostSumForCustomers is on the
     * quotation's own customer id column.
     */
    private static final String SELECT_SUM_LABOR_COST_SQL =
            "SELECT COALESCE(SUM(q.LABOR_COST), 0) " +
                    "FROM ASQ_DASHBOARD_QUOTATIONS q";


    /**
     * Removes every quotation row but leaves the id sequence alone, so later inserts continue from
     * the sequence's current value.
     */
    private static final String TRUNCATE_SQL = "TRUNCATE TABLE asq_dashboard_quotations";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(DashboardQuotation record) {
        // A caller-supplied id is kept as is. Otherwise the record itself is given the next
        // sequence value, so the caller sees the new id on its object as well as in the return
        // value.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.DASHBOARD_QUOTATIONS.getSequenceName()));
        }

        // Order matters: style id and type id fill system_style_id and system_type_id, the fifth
        // and sixth columns.
        Object[] objects = {
                record.getId(),
                record.getQuotationName(),
                record.isContractSigned(),
                record.getSystemId(),
                record.getStyleId(),
                record.getTypeId(),
                record.getSystemCount(),
                record.getDashboardCustomerId(),
                record.getServicesPerformed(),
                record.getServicesRemaining(),
                record.getLaborCost(),
                record.getCowCount(),
                record.getMilkingPointCount(),
                record.getContractValue()
        };

        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(DashboardQuotation record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<DashboardQuotation> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DashboardQuotationMapper());
    }

    @Override
    public DashboardQuotation findById(Long id) {
        // queryForObject expects exactly one row. The empty-result catch must stay first, because
        // it is a subclass of DataAccessException and Java rejects a catch that the broader one
        // before it would make unreachable.
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new DashboardQuotationMapper(), id);
        } catch (EmptyResultDataAccessException ex) {
            log.info("No record with id={} found.", id);
            log.debug(ex.getMessage(), ex);
        } catch (DataAccessException ex) {
            log.error("No matches", ex.getMessage());
            log.debug(ex.getMessage(), ex);
        }
        // Both a missing row and a database failure end here, so callers get null in either case
        // and cannot tell them apart.
        return null;
    }

    @Override
    public List<DashboardQuotation> findByDashboardDealers(List<DashboardDealer> dashboardDealers) {
        List<DashboardQuotation> quotations = new ArrayList<>();

        // A null or empty dealer list skips the query and returns the empty list, so no IN clause
        // with nothing in it is ever built.
        if ( !CollectionUtils.isEmpty( dashboardDealers ) ) {
            // Placeholder text and bound keys come from the same generator over the same list,
            // which keeps their count and order matched.
            ParametersGenerator<DashboardDealer> dashboardDealerIds = new ParametersGenerator<>( dashboardDealers );

            // 64 is only the starting capacity; the builder grows as the placeholder list
            // lengthens.
            StringBuilder sql = new StringBuilder( 64 );
            sql.append( SELECT_ALL_RECORDS_SQL )
                    .append( " WHERE adc.dashboard_dealer_id IN (" )
                    .append( dashboardDealerIds.getQuestionMarks() )
                    .append( ')' );

            try {
                // query either returns the full result or throws, so on failure the list stays
                // empty rather than half filled.
                quotations.addAll( jdbcTemplate.query( sql.toString(), new DashboardQuotationMapper(), dashboardDealerIds.getPrimaryKeysAsArray() ) );
            } catch ( DataAccessException exc ) {
                log.error( exc.getMessage(), exc );
            }
        }

        return quotations;
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(TRUNCATE_SQL);
    }

    /**
     * Returns sum of labor costs for all quotations by the customers which are in dashboard dealers list.
     * If dashboard dealers list is null or empty then returns 0.
     * @param dashboardDealers
     * @return sum of labor cost
     */
    @Override
    public BigDecimal getTotalLaborCostForDealers(List<DashboardDealer> dashboardDealers) {
        BigDecimal result = BigDecimal.ZERO;

        // With no dealers the result stays zero and no query runs.
        if ( !CollectionUtils.isEmpty( dashboardDealers ) ) {
            ParametersGenerator<DashboardDealer> dashboardDealerIds = new ParametersGenerator<>( dashboardDealers );

            StringBuilder sql = new StringBuilder( 64 );
            sql.append( SELECT_TOTAL_LABOR_COST_SQL )
                    .append( " WHERE c.DASHBOARD_DEALER_ID IN (" )
                    .append( dashboardDealerIds.getQuestionMarks() )
                    .append( ')' );

            try {
                // If the query fails, result keeps its zero, so a failure reads the same as
                // dealers that have no quotations.
                result = jdbcTemplate.queryForObject( sql.toString(), BigDecimal.class, dashboardDealerIds.getPrimaryKeysAsArray() );
            } catch ( DataAccessException exc ) {
                log.error( exc.getMessage(), exc );
            }
        }

        return result;
    }

    /**
     * Returns sum of contract values for all quotations by the customers which are in dashboard dealers list.
     * If dashboard dealers list is null or empty then returns 0.
     * @param dashboardDealers
     * @return sum of contract values
     */
    @Override
    public BigDecimal getTotalContractValueForDealers(List<DashboardDealer> dashboardDealers) {
        BigDecimal result = BigDecimal.ZERO;

        if ( !CollectionUtils.isEmpty( dashboardDealers ) ) {
            ParametersGenerator<DashboardDealer> dashboardDealerIds = new ParametersGenerator<>( dashboardDealers );

            StringBuilder sql = new StringBuilder( 64 );
            sql.append( SELECT_TOTAL_CONTRACT_VALUE_SQL )
                    .append( " WHERE c.DASHBOARD_DEALER_ID IN (" )
                    .append( dashboardDealerIds.getQuestionMarks() )
                    .append( ')' );

            try {
                // Works the same way as the labor cost total, but sums contract_value with the
                // same dealer filter and the same zero fallback.
                result = jdbcTemplate.queryForObject( sql.toString(), BigDecimal.class, dashboardDealerIds.getPrimaryKeysAsArray() );
            } catch ( DataAccessException exc ) {
                log.error( exc.getMessage(), exc );
            }
        }

        return result;
    }

    @Override
    public BigDecimal getLaborCostSumForCustomers( Set<DashboardCustomer> dashboardCustomers ) {
        BigDecimal result = BigDecimal.ZERO;

        if ( !CollectionUtils.isEmpty( dashboardCustomers ) ) {
            // The set is copied into a list for the generator, so placeholders and keys follow the
            // set's iteration order. This is harmless for an IN filter.
            ParametersGenerator<DashboardCustomer> dashboardCustomerIds = new ParametersGenerator<>( new ArrayList<>(dashboardCustomers) );

            StringBuilder sql = new StringBuilder( 64 );
            sql.append( SELECT_SUM_LABOR_COST_SQL )
                    .append( " WHERE q.DASHBOARD_CUSTOMER_ID IN (" )
                    .append( dashboardCustomerIds.getQuestionMarks() )
                    .append( ')' );

            try {
                // For example, customers whose quotations carry labor costs 10 and 15 give 25.
                // Customers with no quotations give 0 through COALESCE, and a failure also leaves
                // 0.
                result = jdbcTemplate.queryForObject( sql.toString(), BigDecimal.class, dashboardCustomerIds.getPrimaryKeysAsArray() );
            } catch ( DataAccessException exc ) {
                log.error( exc.getMessage(), exc );
            }
        }

        return result;
    }

}
