/*
 * Builds Price objects, each with its Currency, from result set rows. fillPrice does the work from
 * column names passed in, so one row can hold several prices under different aliases. fetchPrice
 * binds the standard price_ and currency_ names, and mapRow calls fetchPrice with the name map of
 * the cached TranslationMapFactoryBean. The currency is built by CurrencyMapper.fillCurrency from
 * five currency columns of the same row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Currency;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class PriceMapper implements RowMapper<Price> {

	private final TranslationMapFactoryBean translationMapFactoryBean;

    public PriceMapper() {
        this.translationMapFactoryBean =
                ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Price mapRow(ResultSet rs, int rowNum) throws SQLException {
		// The name map is fetched per row and passed down, so the price and its currency use the
		// same map.
		return fetchPrice(translationMapFactoryBean.getNameMap(), rs);
	}

    /**
     * Public and static, so other code reading rows with the standard column names can reuse it
     * with its own name map.
     */
    public static Price fetchPrice(final Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        return fillPrice(translationMap, rs, "price_entity_id", "price_entity_type_id", "price_version", "price_value",
                "price_start_date", "price_end_date", "price_type", "integration_id",
                "currency_id", "currency_translation_key_id", "currency_symbol", "currency_iso_code", "currency_iso_code_alpha",
                "price_status_id", "price_hidden");
    }

    /**
     * The column names are positional strings of one type. Swapping two at a call site still
     * compiles but reads the wrong columns, so the argument order must match the parameter list.
     */
    public static Price fillPrice(final Map<Long, String> translationMap, ResultSet rs,
            final String priceEntityIdColumn, final String priceEntityTypeColumn,
            final String priceVersionColumn, final String priceValueColumn, final String priceStartDateColumn,
            final String priceEndDateColumn, final String priceTypeColumn, final String priceIntegrationIdColumn,
            final String currencyIdColumn, final String currencyTranslationKeyIdColumn, final String currencySymbolColumn,
            final String currencyIsoCodeColumn, final String currencyIsoCodeAplhaColumn, final String statusIdColumn,
            final String hiddenColumn) throws SQLException {
        Price price = new Price();
        price.setEntityId(SqlUtils.getLong(rs, priceEntityIdColumn));
        price.setEntityTypeId(SqlUtils.getLong(rs, priceEntityTypeColumn));
        // Version goes through SqlUtils, while price type uses rs.getInt and hidden uses
        // rs.getBoolean, which give 0 and false for SQL NULL.
        price.setVersion(SqlUtils.getInt(rs, priceVersionColumn));
        price.setPriceValue(rs.getBigDecimal(priceValueColumn));
        // Start and end are kept as java.sql.Timestamp values, with both date and time.
        price.setStartDate(rs.getTimestamp(priceStartDateColumn));
        price.setEndDate(rs.getTimestamp(priceEndDateColumn));
        price.setPriceType(rs.getInt(priceTypeColumn));
        price.setIntegrationId(rs.getString(priceIntegrationIdColumn));
        price.setStatusId(SqlUtils.getLong(rs, statusIdColumn));
        price.setHidden(rs.getBoolean(hiddenColumn));
        // The currency is read from the same row, so the query must also select the five currency
        // columns passed here.
        Currency currency = CurrencyMapper.fillCurrency(translationMap, rs, currencyIdColumn,
                currencyTranslationKeyIdColumn, currencySymbolColumn, currencyIsoCodeColumn, currencyIsoCodeAplhaColumn);
        price.setCurrency(currency);       
        return price;
    }
}
