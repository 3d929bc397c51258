package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationDetergentDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationDetergentSimpleMapper;
import com.bralador.asq.database.entities.QuotationDetergent;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * This class is responsible for creating and issuing queries.
 *
 */
@Repository("quotationDetergentDao")
public class JdbcQuotationDetergentDao implements QuotationDetergentDao {

    /**
     * Select all records.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_detergents";
    /**
     * Delete all records.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_detergents";
    /**
     * Delete by customer (site) Id.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_quotation_detergents qd "
            + "WHERE qd.quo2det_parent_quotation_id IN (SELECT q.quotation_id FROM asq_quotations q "
            + "WHERE q.quotation_parent_site_id = ?)";
    /**
     * Insert query string.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_quotation_detergents ("
            + "quo2det_parent_quotation_id, quo2det_detergent_id, quo2det_appmethod_id, "
            + "quo2det_consumption_per_cow, quo2det_user_measurement_unit_id, quo2det_consumable_quantity, "
            + "quo2det_exchange_interval, quo2det_ordnum, quo2det_first_delivery_date, quo2det_usage_start_month, "
            + "quo2det_usage_end_month, quo2det_usage_type_code, cleaning_volume, first_year_only, dilution_rate_id, "
            + "use_until_date, override_schedule, drums_delivered_per_year"
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Select by Id query string.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_detergents WHERE "
            + "quo2det_parent_quotation_id = ?";
    /**
     * Updates the dilution rate id field with a default dilution rate id for the detergent.
     */
    private static final String UPDATE_DILUTION_RATE_ID_SQL =
            "UPDATE asq_quotation_detergents qd SET qd.dilution_rate_id = "
                    + "(SELECT ddr.dilution_rate_id FROM asq_detergent_dilution_rates ddr WHERE "
                    + "ddr.detergent_id = qd.quo2det_detergent_id FETCH FIRST ROW ONLY) "
                    + "WHERE qd.quo2det_detergent_id IS NOT NULL AND qd.dilution_rate_id IS NULL";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public JdbcQuotationDetergentDao() {
        super();
    }

    /**
     * Get all records from database.
     *
     * @return A list of all records in the database
     */
    @Override
    public List<QuotationDetergent> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationDetergentSimpleMapper());
    }

    /**
     * Delete all records.
     */
    @Override
    public void deleteAllRecords() {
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
    public Long insert(QuotationDetergent record) {

        // Entries map one for one, by position, to the 18 columns of INSERT_SQL, so adding a
        // column needs a name, a placeholder and an entry at the same place. getUsageTypeCode() is
        // dereferenced here, so a record without a usage type code throws before any SQL runs.
        Object[] objects = {record.getQuotationId(), record.getDetergentId(), record.getApplicationMethodId(),
                record.getConsumptionPerCow(), record.getUserMeasurementUnitId(), record.getConsumableQuantity(),
                record.getExchangeInterval(), record.getOrdnum(), record.getFirstDeliveryDate(),
                record.getUsageStartMonth(), record.getUsageEndMonth(), record.getUsageTypeCode().getId(),
                record.getCleaningVolume(), record.getFirstYearOnly(), record.getDilutionRateId(),
                record.getUseUntilDate(), record.isOverrideSchedule(), record.getDrumsDeliveredPerYear()};

        jdbcTemplate.update(INSERT_SQL, objects);

        // The update count is discarded; the result is always 1.
        return 1L;
    }

    /**
     * Get all the detergents of a quotation.
     */
    @Override
    public List<QuotationDetergent> getQuotationDetergents(Long id) {
        return jdbcTemplate
                .query(SELECT_BY_ID_SQL, new Object[] { id }, new QuotationDetergentSimpleMapper());
    }

    /**
     * Update quotation detergents with dilution rate.
     *
     * @return the number of updated rows
     */
    @Override
    public int updateMissingDilutionRates() {
        // Only rows with a detergent and no dilution rate are touched, so rates already set stay.
        // The subquery takes the first rate row for the detergent with no ordering, so with
        // several rates the database picks which one. A detergent with no rates leaves the column
        // null, but that row is still counted.
        return jdbcTemplate.update(UPDATE_DILUTION_RATE_ID_SQL);
    }

    /**
     * Delete by customer (site) Id.
     *
     * @param customerId
     *         the customer/site ID to delete by.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        // Deletes the detergents of all quotations belonging to the site, matching the site id
        // through asq_quotations.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] { customerId });
    }

}
