/*
 * Builds Country objects, including their currency and country-level feature flags, from
 * result-set rows. mapRow passes the current translation name map to the short fetchCountry, which
 * supplies default column aliases to the long overload. Other mappers can call the long overload
 * with their own aliases for a country inside a joined row. The currency part is delegated to
 * CurrencyMapper.fillCurrency, reading the same row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.lang.NonNull;

public class CountryMapper implements RowMapper<Country> {

    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache
            .getInstance().getCacheBean(TranslationMapFactoryBean.class);

    public CountryMapper() {

    }
    
    public static Country fetchCountry(Map<Long,String> translationMap, ResultSet rs) throws SQLException{
        // Each alias binds to a parameter by position, so a column placed in the wrong slot is
        // read into the wrong field.
        return fetchCountry(translationMap, rs, "country_id", "country_code", "country_full_name", "translation_key_id", "country_currency_id", "currency_translation_key_id", "currency_symbol", "currency_iso_code", "currency_iso_code_alpha", "enforce_animal_compatibility", "disable_isai_renewal_until_date", "enable_isai_renewal_upgrade", "enable_device_id", "cet_import", "enable_batch_milking", "editable_sap_id", "default_delivery_interval", "show_traffic_light");
    }
    
    public static Country fetchCountry(Map<Long,String> translationMap, ResultSet rs, String countryIdColumn, String countryCodeColumn, String countryFullNameColumn, String translationKeyIdColumn, String countryCurrencyIdColumn, String currencyTranslationKeyIdColumn, String currencySymbolColumn, String currencyIsoCodeColumn, String currencyIsoCodeAlphaColumn, String enforceAnimalCompatibilityColumn, String disableIsaiRenewalUntilDateColumn, String enableIsaiRenewalUpgradeColumn, String enableDeviceIdColumn, String cetImportColumn, String enableBatchMilkingColumn, String editableSapIdColumn, String defaultDeliveryIntervalColumn, String showTrafficLightColumn) throws SQLException{
        Country country = null;
        Long countryId = SqlUtils.getLong(rs, countryIdColumn);
        // A null country id yields null rather than an empty Country, so an outer-joined row
        // without a country maps to no country.
        if (countryId != null) {
            country = new Country();
            country.setCountryId(countryId);
            country.setCountryCode(rs.getString(countryCodeColumn));
            country.setCountryFullName(rs.getString(countryFullNameColumn));
            country.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));
            if (country.getTranslationKeyId() != null) {
                country.setName(translationMap.get(country.getTranslationKeyId()));
            }
            country.setCurrencyId(SqlUtils.getLong(rs, countryCurrencyIdColumn));
            // The currency is built only when the currency id is present. countryCurrencyIdColumn
            // is passed again as the first column argument to fillCurrency.
            if (country.getCurrencyId() != null) {
                country.setCurrency(CurrencyMapper.fillCurrency(translationMap, rs, countryCurrencyIdColumn,  currencyTranslationKeyIdColumn, currencySymbolColumn, currencyIsoCodeColumn, currencyIsoCodeAlphaColumn));
            }
            // The plain ResultSet getters map SQL NULL to false for the flags and to 0 for the
            // delivery interval, while a null date stays null.
            country.setEnforceAnimalCompatibility(rs.getBoolean(enforceAnimalCompatibilityColumn));
            country.setDisableIsaiRenewalUntilDate(rs.getDate(disableIsaiRenewalUntilDateColumn));
            country.setEnableIsaiRenewalUpgrade(rs.getBoolean(enableIsaiRenewalUpgradeColumn));
            country.setEnableDeviceId(rs.getBoolean(enableDeviceIdColumn));
            country.setCetImport(rs.getBoolean(cetImportColumn));
            country.setEnableBatchMilking(rs.getBoolean(enableBatchMilkingColumn));
            country.setEditableSapId(rs.getBoolean(editableSapIdColumn));
            country.setDefaultDeliveryInterval(rs.getInt(defaultDeliveryIntervalColumn));
            country.setShowTrafficLight(rs.getBoolean(showTrafficLightColumn));
        }
        return country;
    }

    @Override
    public Country mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        return fetchCountry(translationMap, rs);
    }

}
