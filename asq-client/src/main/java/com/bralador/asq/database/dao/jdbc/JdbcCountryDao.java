/*
 * Stores and reads Country rows in the countries table through Spring's JdbcTemplate. Writes bind
 * the entity's fields by position into fixed SQL, and every read joins the currencies table so
 * CountryMapper receives the country columns and the currency columns in one row. Single-row
 * lookups return null when nothing matches and wrap any other row-count mismatch into a
 * persistence exception. The full country list is cached by Spring under "allCountries", so
 * repeated calls are served from that cache instead of the database.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.AsqConstants;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.database.dao.CountryDao;
import com.bralador.asq.database.dao.jdbc.mappers.CountryMapper;
import com.bralador.asq.database.entities.Country;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("countryDao")
public class JdbcCountryDao implements CountryDao {

    /**
     * The column order here must match the element order of the array built in insert. country_id
     * is one of the bound values, so the caller supplies the key; the statement does not generate
     * it.
     */
    private static final String INSERT_SQL =
        "INSERT INTO countries (" +
            "country_id, " +
            "country_code, " +
            "country_full_name, " +
            "translation_key_id, " +
            "country_currency_id, " +
            "enforce_animal_compatibility, " +
            "disable_isai_renewal_until_date, " +
            "enable_isai_renewal_upgrade, " +
            "enable_device_id, " +
            "cet_import, " +
            "enable_batch_milking, " +
            "editable_sap_id, " +
            "default_delivery_interval, " +
            "show_traffic_light" +
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * The key placeholder comes last, so update passes the country id as its final argument.
     */
    private static final String UPDATE_SQL =
        "UPDATE countries SET " +
            "country_code = ?, " +
            "country_full_name = ?, " +
            "translation_key_id = ?, " +
            "country_currency_id = ?, " +
            "enforce_animal_compatibility = ?, " +
            "disable_isai_renewal_until_date = ?, " +
            "enable_isai_renewal_upgrade = ?, " +
            "enable_device_id = ?, " +
            "cet_import = ?, " +
            "enable_batch_milking = ?, " +
            "editable_sap_id = ?, " +
            "default_delivery_interval = ?, " +
            "show_traffic_light = ? " +
            "WHERE country_id = ?";

    /**
     * The LEFT JOIN keeps countries that have no currency, and their currency_* columns come back
     * null. Currency columns are aliased because c.* already has its own translation_key_id, and
     * CountryMapper reads the currency values under these alias names.
     */
    private static final String SELECT_ALL_RECORDS_SQL =
        "SELECT c.*, " +
            "curr.TRANSLATION_KEY_ID AS currency_translation_key_id, " +
            "curr.CURRENCY_SYMBOL AS currency_symbol, " +
            "curr.ISO_CODE as currency_iso_code, " +
            "curr.ISO_CODE_ALPHA as currency_iso_code_alpha " +
            "FROM countries c " +
            "LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id " +
            "ORDER BY country_id";

    /**
     * Uses the same projection and aliases as SELECT_ALL_RECORDS_SQL, so one CountryMapper fits
     * every query.
     */
    private static final String SELECT_BY_ID_SQL =
        "SELECT c.*, " +
            "curr.TRANSLATION_KEY_ID AS currency_translation_key_id, " +
            "curr.CURRENCY_SYMBOL AS currency_symbol, " +
            "curr.ISO_CODE as currency_iso_code, " +
            "curr.ISO_CODE_ALPHA as currency_iso_code_alpha " +
            "FROM countries c " +
            "LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id " +
            "WHERE country_id = ?";

    private static final String SELECT_BY_CODE_SQL =
        "SELECT c.*, " +
            "curr.TRANSLATION_KEY_ID AS currency_translation_key_id, " +
            "curr.CURRENCY_SYMBOL AS currency_symbol, " +
            "curr.ISO_CODE as currency_iso_code, " +
            "curr.ISO_CODE_ALPHA as currency_iso_code_alpha " +
            "FROM countries c " +
            "LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id " +
            "WHERE c.COUNTRY_CODE = ?";

    /**
     * The language filter sits in the ON clause, but the WHERE on mt.translation_value drops any
     * country that has no translation row. Countries without a matching translation are therefore
     * never returned. If two countries share the same translated value, the result has two rows.
     */
    private static final String SELECT_BY_SHORT_NAME_SQL =
        "SELECT c.*, " +
            "curr.TRANSLATION_KEY_ID AS currency_translation_key_id, " +
            "curr.CURRENCY_SYMBOL AS currency_symbol, " +
            "curr.ISO_CODE as currency_iso_code, " +
            "curr.ISO_CODE_ALPHA as currency_iso_code_alpha " +
            "FROM countries c " +
            "LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id " +
            "LEFT JOIN asq_md_translations mt ON mt.translation_key_id = c.translation_key_id AND mt.language_id = ? " +
            "WHERE mt.translation_value = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final Country record) {
        // The array order follows the column list in INSERT_SQL.
        final Object[] objects = new Object[]{
            record.getCountryId(),
            record.getCountryCode(),
            record.getCountryFullName(),
            record.getTranslationKeyId(),
            record.getCurrencyId(),
            record.isEnforceAnimalCompatibility(),
            record.getDisableIsaiRenewalUntilDate(),
            record.isEnableIsaiRenewalUpgrade(),
            record.isEnableDeviceId(),
            record.isCetImport(),
            record.isEnableBatchMilking(),
            record.isEditableSapId(),
            record.getDefaultDeliveryInterval(),
            record.isShowTrafficLight()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id the caller put on the record, not a generated key. The affected-row count
        // from the update is not checked.
        return record.getCountryId();
    }

    @Override
    public int update(final Country record) {
        // Returns the number of rows changed, which is 0 when no country has the record's id.
        return jdbcTemplate.update(UPDATE_SQL,
            record.getCountryCode(),
            record.getCountryFullName(),
            record.getTranslationKeyId(),
            record.getCurrencyId(),
            record.isEnforceAnimalCompatibility(),
            record.getDisableIsaiRenewalUntilDate(),
            record.isEnableIsaiRenewalUpgrade(),
            record.isEnableDeviceId(),
            record.isCetImport(),
            record.isEnableBatchMilking(),
            record.isEditableSapId(),
            record.getDefaultDeliveryInterval(),
            record.isShowTrafficLight(),
            record.getCountryId());
    }

    @Override
    public Country findById(final Long id) {
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new CountryMapper(), id);
        } catch (IncorrectResultSizeDataAccessException e) {
            // queryForObject throws this exception for zero rows and for more than one row. Zero
            // rows means "not found" and returns null. Two or more rows are wrapped and rethrown.
            if (e.getActualSize() == 0) {
                return null;
            }
            throw ExceptionFactory.createPersistenceException(e);
        }
    }

    @Override
    @Cacheable(value = "allCountries")
    public List<Country> getAllRecords() {
        // Rows come back ordered by country_id, with one Country per row.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new CountryMapper());
    }

    @Override
    public Country findByCountryCode(String countryCode) {
        try {
            // If two rows share a country code, the query returns two rows and the caller gets a
            // persistence exception rather than one of the rows.
            return jdbcTemplate.queryForObject(SELECT_BY_CODE_SQL, new CountryMapper(), countryCode);
        } catch (IncorrectResultSizeDataAccessException e) {
            if (e.getActualSize() == 0) {
                return null;
            }
            throw ExceptionFactory.createPersistenceException(e);
        }
    }

    @Override
    public Country findByShortName(final String shortName) {
        try {
            // short names are looked up in the translations of language 1
            return jdbcTemplate.queryForObject(SELECT_BY_SHORT_NAME_SQL, new CountryMapper(),
                AsqConstants.DEFAULT_LANGUAGE_ID, shortName);
        } catch (IncorrectResultSizeDataAccessException e) {
            // A short name with no translation in the default language gives zero rows and returns
            // null. A name shared by two countries gives two rows and is rethrown.
            if (e.getActualSize() == 0) {
                return null;
            }
            throw ExceptionFactory.createPersistenceException(e);
        }
    }
}
