/*
 * Spring JDBC repository for the asq_dealer_prices table: it reads prices, writes them in
 * versioned batches, and runs bulk maintenance updates. Version numbers come from the
 * PRICES_VERSION sequence through databaseDao. savePrices draws the next value once and shares it
 * across the whole batch, while savePrice and the versionless updateDealerPriceValue reuse the
 * current value minus one. Several statements pick rows by the table-wide MAX(price_version), so
 * deactivation and the publish flag act on the newest version present when they run.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.DealerPriceDao;
import com.bralador.asq.database.dao.jdbc.mappers.DealerPriceSimpleMapper;
import com.bralador.asq.database.dao.jdbc.mappers.PriceMapper;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.Month;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class JdbcDealerPriceDao implements DealerPriceDao {

    /**
     * Midnight of 1970-01-01, read in the JVM default time zone by
     * Timestamp.valueOf(LocalDateTime); adjustPriceStartDates uses it as the earliest possible
     * start date.
     */
    public static final Timestamp START_OF_TIME_DATE = Timestamp.valueOf(LocalDate.of(1970, Month.JANUARY, 1).atStartOfDay());

    /**
     * The LEFT JOIN keeps prices whose currency id has no match, leaving their currency columns
     * null; the aliases give the currency columns names distinct from dp.*.
     */
    private static final String SELECT_ALL_RECORDS_SQL =
            "SELECT dp.*, c.currency_id, c.TRANSLATION_KEY_ID AS CURRENCY_TRANSLATION_KEY_ID, "
                    + " c.CURRENCY_SYMBOL AS CURRENCY_SYMBOL, c.iso_code AS currency_iso_code, c.iso_code_alpha AS currency_iso_code_alpha "
                    + "FROM asq_dealer_prices dp LEFT JOIN currencies c ON dp.price_currency_id = c.currency_id";

    /**
     * The column order here must match both the index order in savePrices.setValues and the args
     * array in savePrice.
     */
    private static final String INSERT_SQL =
            "INSERT INTO asq_dealer_prices (price_entity_id, price_entity_type_id, price_version, price_value, price_start_date, "
                    + "price_end_date, price_currency_id, price_status_id, price_hidden, publish) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Not filtered by entity: every row holding the table-wide highest version gets the end date
     * and status 2.
     */
    private static final String UPDATE_SQL =
            "UPDATE asq_dealer_prices SET price_end_date = ?, price_status_id = 2 WHERE PRICE_VERSION = "
                    + "(SELECT MAX(adp.PRICE_VERSION) FROM asq_dealer_prices adp)";

    private static final String UPDATE_DEALER_PRICE_VALUE_SQL = "UPDATE asq_dealer_prices SET price_value = ? "
            + "WHERE price_entity_id = ? AND price_entity_type_id = ? AND price_version = ?";

    /**
     * Stamps a version onto the row in the same statement, so a row updated here no longer matches
     * a later versionless update or delete.
     */
    private static final String UPDATE_DEALER_PRICE_VALUE_WITHOUT_VERSION_SQL = "UPDATE asq_dealer_prices SET price_value = ?, price_version = ? "
            + "WHERE price_entity_id = ? AND price_entity_type_id = ? AND (price_version IS NULL OR price_version = 0)";

    /**
     * A row is the earliest version of its entity/type pair when no row of that pair has a lower
     * version; e.g. entity 7 type 3 with versions 2 and 5 updates only the version 2 row. The <>
     * filter skips rows already at the target date, so the update count covers real changes only.
     */
    private static final String UPDATE_START_DATE_SQL =
            "UPDATE asq_dealer_prices dp1 SET dp1.price_start_date = ? "
                    + "WHERE dp1.price_start_date <> ? AND NOT EXISTS "
                    + "(SELECT 1 "
                    + "FROM asq_dealer_prices dp2 "
                    + "WHERE dp1.price_entity_id = dp2.price_entity_id "
                    + "AND dp1.price_entity_type_id = dp2.price_entity_type_id "
                    + "AND dp2.price_version < dp1.price_version)";

    private static final String DELETE_SQL = "DELETE FROM asq_dealer_prices";

    private static final String DELETE_SELECTED_PRICE_SQL = "DELETE FROM asq_dealer_prices dp "
            + "WHERE dp.price_entity_id = ? AND dp.price_entity_type_id = ? AND dp.price_version = ?";

    private static final String DELETE_SELECTED_PRICE_WITHOUT_VERSION_SQL = "DELETE FROM asq_dealer_prices dp "
            + "WHERE dp.price_entity_id = ? AND dp.price_entity_type_id = ? AND (dp.price_version IS NULL OR dp.price_version = 0)";

    /**
     * Same filter as UPDATE_PUBLISH_SQL, so reading these rows and then calling
     * adjustPricePublish() covers the same set if nothing is written in between.
     */
    private static final String SELECT_ALL_RECORDS_BY_PUBLISH_SQL =
            "SELECT * FROM asq_dealer_prices "
                    + "WHERE price_status_id = 1 "
                    + "AND price_hidden = false "
                    + "AND publish=false "
                    + "AND price_end_date IS NULL";

    private static final String SELECT_ALL_SIMPLE_RECORDS_SQL =
            "SELECT * FROM asq_dealer_prices "
                    + "WHERE price_status_id = 1 "
                    + "AND price_hidden = false "
                    + "AND price_end_date IS NULL";

    private static final String UPDATE_PUBLISH_SQL =
            "UPDATE asq_dealer_prices SET publish = true "
                    + "WHERE price_status_id = 1 "
                    + "AND price_hidden = false "
                    + "AND publish=false "
                    + "AND price_end_date IS NULL";

    /**
     * Sets publish to the given flag on every row of the newest version only.
     */
    private static final String UPDATE_PUBLISH_BY_MAX_VERSION_SQL = "UPDATE asq_dealer_prices SET publish = ? WHERE price_version = (SELECT MAX(adp.PRICE_VERSION) FROM asq_dealer_prices adp)";

    private static final String SELECT_MAX_PRICE_VERSION_SQL = "SELECT MAX(adp.PRICE_VERSION) FROM asq_dealer_prices adp";

    /**
     * Supplies the PRICES_VERSION sequence values used for version numbers.
     */
    @Autowired
    private DatabaseDao databaseDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<Price> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new PriceMapper());
    }

    @Override
    public List<Price> getAllRecordsByPublish() {
        // Active, visible, open-ended rows that are not yet published, read without the currency
        // join.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_BY_PUBLISH_SQL, new DealerPriceSimpleMapper());
    }

    /**
     * Like getAllRecordsByPublish but also returns rows already published.
     */
    public List<Price> getAllSimpleRecords() {
        return jdbcTemplate.query(SELECT_ALL_SIMPLE_RECORDS_SQL, new DealerPriceSimpleMapper());
    }

    @Override
    public Price getPrice() {
        return null;
    }

    @Override
    public void savePrices(List<Price> prices, boolean published) {
        try {
            // The version is drawn once, before the batch, so every row from this call shares it;
            // an empty list still uses up one sequence value.
            Long priceVersion = databaseDao.nextSequenceId(SequenceEnum.PRICES_VERSION.getSequenceName());
            jdbcTemplate.batchUpdate(INSERT_SQL, new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    Price price = prices.get(i);
                    // The helper returns the next index, so psIndex moves 1 through 10 in
                    // INSERT_SQL column order; reordering these calls shifts every later value
                    // into the wrong column.
                    int psIndex = 1;
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.getEntityId(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.getEntityTypeId(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, priceVersion, psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.getPriceValue(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.getStartDate(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.getEndDate(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.getCurrencyId(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.getStatusId(), psIndex);
                    psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, price.isHidden(), psIndex);
                    // The same published flag goes on every row of the batch.
                    DatabaseHelper.addParameterToPreparedStatement(ps, published, psIndex);
                }

                @Override
                public int getBatchSize() {
                    return prices.size();
                }
            });
        } catch (DataAccessException ex) {
            // Failures are logged and rethrown, so the caller knows the rows were not saved.
            log.error(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Acts on whatever version is highest when it runs; once savePrices has run, the new batch
     * holds the maximum and is the one closed.
     */
    public void deactivatePreviousVersionPrices(Timestamp endDate) {
        jdbcTemplate.update(UPDATE_SQL, endDate);
    }

    @Override
    public Long insert(Price record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int update(Price record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Price findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Set START_DATE to the start-of-time date on the earliest price version of each entity.
     *
     * @return the number of updated rows
     */
    @Override
    public int adjustPriceStartDates() {
        // The same timestamp is bound twice, as the new value and as the <> filter.
        return jdbcTemplate.update(UPDATE_START_DATE_SQL, START_OF_TIME_DATE, START_OF_TIME_DATE);
    }

    @Override
    public int adjustPricePublish() {
        // Returns how many rows were flipped to published.
        return jdbcTemplate.update(UPDATE_PUBLISH_SQL);
    }

    @Override
    public int adjustPricePublish(boolean published) {
        return jdbcTemplate.update(UPDATE_PUBLISH_BY_MAX_VERSION_SQL, published);
    }

    @Override
    public int deleteAllPrices() {
        // No WHERE clause: removes every row in the table.
        return jdbcTemplate.update(DELETE_SQL);
    }

    @Override
    public int deleteSelectedPrices(Long entityId, Long entityTypeId, Integer version) {
        // A null version matches nothing, because "= NULL" is never true; rows with a null or 0
        // version are reached through the two-argument overload.
        return jdbcTemplate.update(DELETE_SELECTED_PRICE_SQL, entityId, entityTypeId, version);
    }

    /**
     * Delete price without version.
     */
    @Override
    public int deleteSelectedPrices(Long entityId, Long entityTypeId) {
        // Matches rows whose version is null or 0, the same rows
        // UPDATE_DEALER_PRICE_VALUE_WITHOUT_VERSION_SQL targets.
        return jdbcTemplate.update(DELETE_SELECTED_PRICE_WITHOUT_VERSION_SQL, entityId, entityTypeId);
    }

    /**
     * Update the dealer price value for a given combination of entityId, entityTypeId and price version.
     *
     * @param newPriceValue the new price value to be set
     * @param entityId the entity ID for which the price is updated
     * @param entityTypeId the entity type ID for which the price is updated
     * @param version the price version to update
     */
    @Override
    public void updateDealerPriceValue(BigDecimal newPriceValue, Long entityId, Long entityTypeId, Integer version) {
        // The affected-row count is discarded, so a combination that matches no row passes without
        // notice.
        jdbcTemplate.update(UPDATE_DEALER_PRICE_VALUE_SQL, newPriceValue, entityId, entityTypeId, version);
    }

    /**
     * Update the dealer price value for a given combination of entityId, entityTypeId and newPriceValue where the price version is null or 0.
     *
     * @param newPriceValue the new price value to be set
     * @param entityId the entity ID for which the price is updated
     * @param entityTypeId the entity type ID for which the price is updated
     */
    @Override
    public void updateDealerPriceValue(BigDecimal newPriceValue, Long entityId, Long entityTypeId) {
        // The matched rows take the current version, e.g. 4 when the sequence stands at 5.
        Long newPriceVersion = getCurrentPriceVersion();
        jdbcTemplate.update(UPDATE_DEALER_PRICE_VALUE_WITHOUT_VERSION_SQL, newPriceValue, newPriceVersion, entityId, entityTypeId);
    }

    /**
     * Save a new dealer price.
     *
     * @param price the price object to be saved
     * @param newPriceValue the new price value
     * @param startDate the start date of the price
     */
    @Override
    public void savePrice(Price price, BigDecimal newPriceValue, Timestamp startDate) {
        // The new row gets the current version, status 1, not hidden, unpublished and no end date.
        // price.getCurrency() must be non-null, or the args array throws before any SQL runs.
        Long newPriceVersion = getCurrentPriceVersion();
        Object[] args = {
            price.getEntityId(),
            price.getEntityTypeId(),
            newPriceVersion,
            newPriceValue,
            startDate,
            null,
            price.getCurrency().getCurrencyId(),
            1,
            false,
            false
        };
        jdbcTemplate.update(INSERT_SQL, args);
    }

    @Override
    public Integer getMaxPriceVersion() {
        // MAX over an empty table yields SQL NULL, so this returns null rather than 0.
        return jdbcTemplate.queryForObject(SELECT_MAX_PRICE_VERSION_SQL, Integer.class);
    }

    /**
     * Get current price version: the price version sequence value minus one, or 1 if the sequence is at 1.
     *
     * @return the current price version
     */
    private Long getCurrentPriceVersion() {
        // The Long is unboxed in the comparison below, so a null from currentSequenceId throws
        // NullPointerException.
        Long priceVersion = databaseDao.currentSequenceId(SequenceEnum.PRICES_VERSION.getSequenceName());
        // Values at 1 are kept and larger ones step back one, e.g. 1 gives 1 and 6 gives 5,
        // matching the version the last savePrices batch drew from the same sequence.
        return priceVersion == 1 ? priceVersion : priceVersion - 1L;
    }
}
