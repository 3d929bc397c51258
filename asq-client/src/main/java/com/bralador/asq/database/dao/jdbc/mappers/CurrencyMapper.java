/*
 * Builds a Currency from a row and fills its display name from a translation map keyed by
 * translation key id. mapRow gets that map from the cached TranslationMapFactoryBean and goes
 * through fetchCurrency, which supplies the default column labels to fillCurrency. Both static
 * methods are public, so a caller with its own map and column aliases can read a currency out of a
 * joined row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class CurrencyMapper implements RowMapper<Currency> {

    /**
     * Looked up once when the mapper is constructed, while getNameMap is asked again on every row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public Currency mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchCurrency(translationMapFactoryBean.getNameMap(), rs);
    }

    public static Currency fetchCurrency(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        return fillCurrency(translationMap, rs, "currency_id", "translation_key_id", "currency_symbol", "iso_code", "iso_code_alpha");
    }

    public static Currency fillCurrency(Map<Long, String> translationMap, ResultSet rs, String currencyIdColumn, String translationKeyIdColumn, String currencySymbolColumn, String isoCodeColumn, String isoCodeAlphaColumn) throws SQLException {
        Currency currency = new Currency();

        currency.setCurrencyId(SqlUtils.getLong(rs, currencyIdColumn));
        currency.setCurrencySymbol(rs.getString(currencySymbolColumn));
        currency.setIsoCode(rs.getString(isoCodeColumn));
        currency.setIsoCodeAlpha(rs.getString(isoCodeAlphaColumn));
        currency.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));

        // A null key skips the lookup, and a key missing from the map also leaves the name null.
        if(currency.getTranslationKeyId() != null)
            currency.setName(translationMap.get(currency.getTranslationKeyId()));

        return currency;
    }
}
