/*
 * Builds a Price from one result row, adding the article number and translated article name to the
 * fields PriceMapper reads. mapRow gets the translation map from the cache bean on each row and
 * hands it to fetchPrice, which passes the default unprefixed column names to fillPrice. fillPrice
 * can also be called directly with prefixed names, as PricedEntityModelMapper does for its country
 * and dealer prices. The price's article name and its currency are both looked up in the same map.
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

/**
 * Price mapping that also carries the article number and translated article name.
 */
public class PriceMapperExtended implements RowMapper<Price> {

    /**
     * Resolved once from the application cache when the mapper is built; the map it returns is
     * read afresh on every row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public PriceMapperExtended() {
        this.translationMapFactoryBean =
                ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Price mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The query must select every default column named in fetchPrice, since each one is read
        // by name; a column missing from the row surfaces as an SQLException from the JDBC
        // getters.
        return fetchPrice(translationMapFactoryBean.getNameMap(), rs);
    }

    /**
     * Arguments follow fillPrice's order, with article_number placed before price_status_id and
     * the article name key column last.
     */
    public static Price fetchPrice(final Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        return fillPrice(translationMap, rs, "price_entity_id", "price_entity_type_id", "price_version", "price_value",
                "price_start_date", "price_end_date", "price_type", "price_integration_id",
                "currency_id", "currency_translation_key_id", "currency_symbol", "currency_iso_code", "currency_iso_code_alpha",
                "article_number", "price_status_id", "price_hidden", "article_name_translation_key_id");
    }

    /**
     * Nineteen positional column names; swapping two of them silently reads the wrong column, as
     * long as both exist in the row.
     */
    public static Price fillPrice(final Map<Long, String> translationMap, ResultSet rs,
                                  final String priceEntityIdColumn, final String priceEntityTypeColumn,
                                  final String priceVersionColumn, final String priceValueColumn, final String priceStartDateColumn,
                                  final String priceEndDateColumn, final String priceTypeColumn, final String priceIntegrationIdColumn,
                                  final String currencyIdColumn, final String currencyTranslationKeyIdColumn, final String currencySymbolColumn,
                                  final String currencyIsoCodeColumn, final String currencyIsoCodeAplhaColumn, final String articleNumberColumn,
                                  final String statusIdColumn, final String hiddenColumn, final String articleNameTranslationKeyIdColumn) throws SQLException {
        Price price = new Price();
        price.setEntityId(SqlUtils.getLong(rs, priceEntityIdColumn));
        price.setEntityTypeId(SqlUtils.getLong(rs, priceEntityTypeColumn));
        price.setVersion(SqlUtils.getInt(rs, priceVersionColumn));
        price.setPriceValue(rs.getBigDecimal(priceValueColumn));
        price.setStartDate(rs.getTimestamp(priceStartDateColumn));
        price.setEndDate(rs.getTimestamp(priceEndDateColumn));
        // JDBC getInt gives 0 for a NULL price type, so a NULL cannot be told apart from a stored
        // 0.
        price.setPriceType(rs.getInt(priceTypeColumn));
        price.setIntegrationId(rs.getString(priceIntegrationIdColumn));
        // A NULL article number stays null here.
        price.setArticleNumber(rs.getString(articleNumberColumn));
        // The article name translation is left unset when this key column is NULL.
        final Long articleNameTranslationKeyId = SqlUtils.getLong(rs, articleNameTranslationKeyIdColumn);
        if (articleNameTranslationKeyId != null) {
            // When the key exists but the map has no entry for it, Map.get returns null and the
            // translation is null.
            price.setArticleNameTranslation(translationMap.get(articleNameTranslationKeyId));
        }
        price.setStatusId(SqlUtils.getLong(rs, statusIdColumn));
        // getBoolean reads a NULL hidden flag as false, so such a price counts as not hidden.
        price.setHidden(rs.getBoolean(hiddenColumn));
        // The currency reuses the same translation map and row as the price itself.
        Currency currency = CurrencyMapper.fillCurrency(translationMap, rs, currencyIdColumn,
                currencyTranslationKeyIdColumn, currencySymbolColumn, currencyIsoCodeColumn, currencyIsoCodeAplhaColumn);
        price.setCurrency(currency);
        // A new Price is built on every call; nothing is reused across rows, unlike
        // ParamCacheableMapper.
        return price;
    }
}
