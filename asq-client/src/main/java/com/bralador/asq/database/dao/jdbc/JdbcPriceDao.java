/*
 * Reads prices for parts and consumables from the database through Spring's JdbcTemplate, always
 * as of a caller-supplied date. One query lists every active consumable and part that has a
 * country or dealer price valid on that date and maps each row to a PricedEntityModel. The other
 * resolves a single part's price by article number, with the dealer price taking precedence over
 * the country price. The second result can be served from the "pricesByArticle" cache.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.PriceDao;
import com.bralador.asq.database.dao.jdbc.mappers.PriceMapperExtended;
import com.bralador.asq.database.dao.jdbc.mappers.PricedEntityModelMapper;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.PricedEntityModel;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcPriceDao implements PriceDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcPriceDao.class);

	/**
	 * Two halves joined by UNION, one over consumables and one over parts with status 1 or 2,
	 * return identical column lists so the mapper can read either. Each half left-joins the
	 * country and dealer prices whose start/end window covers the date. A hidden country price
	 * joins only when the hidden parameter is true; dealer prices are not filtered on hidden. An
	 * item with several matching prices yields one row per country/dealer combination. PRICE_ORDER
	 * is 1 when a country price exists and 2 when only a dealer price exists. The outer WHERE
	 * removes rows with neither, so 3 never reaches the sort.
	 */
	private static final String SELECT_PRICED_ENTITIES_WITH_PRICES_SQL = "SELECT p.* "
			+ "FROM (SELECT c.CONSUMABLE_ID AS PRICE_ENTITY_ID, ait.ID AS PRICE_ENTITY_TYPE_ID, c.TRANSLATION_KEY_ID AS PRICE_ENTITY_TRANSLATION_KEY_ID, c.CONSUMABLE_ARTICLE_NUMBER AS PRICED_ENTITY_ARTICLE_NUMBER, "
			+ "cp.PRICE_ENTITY_ID AS COUNTRY_PRICE_ENTITY_ID, cp.PRICE_ENTITY_TYPE_ID AS COUNTRY_PRICE_ENTITY_TYPE_ID, cp.PRICE_VALUE AS COUNTRY_PRICE_VALUE, cp.PRICE_CURRENCY_ID AS COUNTRY_PRICE_CURRENCY_ID, cp.PRICE_START_DATE AS COUNTRY_PRICE_START_DATE, cp.PRICE_END_DATE AS COUNTRY_PRICE_END_DATE, cp.PRICE_STATUS_ID AS COUNTRY_PRICE_STATUS_ID, cp.PRICE_HIDDEN AS COUNTRY_PRICE_HIDDEN, cp.PRICE_VERSION AS COUNTRY_PRICE_VERSION, 1 AS COUNTRY_PRICE_TYPE, cp.INTEGRATION_ID AS COUNTRY_PRICE_INTEGRATION_ID, "
			+ "ccp.CURRENCY_ID AS COUNTRY_CURRENCY_ID, ccp.ISO_CODE AS COUNTRY_CURRENCY_ISO_CODE, ccp.ISO_CODE_ALPHA AS COUNTRY_CURRENCY_ISO_CODE_ALPHA, ccp.TRANSLATION_KEY_ID AS COUNTRY_CURRENCY_TRANSLATION_KEY_ID, ccp.CURRENCY_SYMBOL AS COUNTRY_CURRENCY_SYMBOL, "
			+ "dp.PRICE_ENTITY_ID AS DEALER_PRICE_ENTITY_ID, dp.PRICE_ENTITY_TYPE_ID AS DEALER_PRICE_ENTITY_TYPE_ID, dp.PRICE_VALUE AS DEALER_PRICE_VALUE, dp.PRICE_CURRENCY_ID AS DEALER_PRICE_CURRENCY_ID, dp.PRICE_START_DATE AS DEALER_PRICE_START_DATE, dp.PRICE_END_DATE AS DEALER_PRICE_END_DATE, dp.PRICE_STATUS_ID AS DEALER_PRICE_STATUS_ID, dp.PRICE_HIDDEN AS DEALER_PRICE_HIDDEN, dp.PRICE_VERSION AS DEALER_PRICE_VERSION, 2 AS DEALER_PRICE_TYPE, dp.INTEGRATION_ID AS DEALER_PRICE_INTEGRATION_ID, "
			+ "cdp.CURRENCY_ID AS DEALER_CURRENCY_ID, cdp.ISO_CODE AS DEALER_CURRENCY_ISO_CODE, cdp.ISO_CODE_ALPHA AS DEALER_CURRENCY_ISO_CODE_ALPHA, cdp.TRANSLATION_KEY_ID AS DEALER_CURRENCY_TRANSLATION_KEY_ID, cdp.CURRENCY_SYMBOL AS DEALER_CURRENCY_SYMBOL, "
			+ "CASE WHEN cp.PRICE_VALUE IS NOT NULL THEN 1 WHEN dp.PRICE_VALUE IS NOT NULL THEN 2 ELSE 3 END AS PRICE_ORDER "
			+ "FROM CONSUMABLES c "
			+ "JOIN ASQ_ENTITY_TYPES ait ON ait.TYPE = 'Consumable' "
			+ "LEFT JOIN ASQ_COUNTRY_PRICES cp ON c.CONSUMABLE_ID = cp.PRICE_ENTITY_ID AND (cp.PRICE_HIDDEN = FALSE OR cp.PRICE_HIDDEN = ?) AND cp.PRICE_ENTITY_TYPE_ID = ait.ID AND cp.PRICE_START_DATE <= ? AND (cp.PRICE_END_DATE IS NULL OR cp.PRICE_END_DATE >= ?) "
			+ "LEFT JOIN ASQ_DEALER_PRICES dp ON c.CONSUMABLE_ID = dp.PRICE_ENTITY_ID AND dp.PRICE_ENTITY_TYPE_ID = ait.ID AND dp.PRICE_START_DATE <= ? AND (dp.PRICE_END_DATE IS NULL OR dp.PRICE_END_DATE >= ?) "
			+ "LEFT JOIN CURRENCIES ccp ON cp.PRICE_CURRENCY_ID = ccp.CURRENCY_ID "
			+ "LEFT JOIN CURRENCIES cdp ON dp.PRICE_CURRENCY_ID = cdp.CURRENCY_ID "
			+ "WHERE c.CONSUMABLE_STATUS = 1 OR c.CONSUMABLE_STATUS = 2 "
			+ "UNION "
			+ "SELECT p.PART_ID AS PRICE_ENTITY_ID, ait.ID AS PRICE_ENTITY_TYPE_ID, p.TRANSLATION_KEY_ID AS PRICE_ENTITY_TRANSLATION_KEY_ID, p.PART_ARTICLE_NUMBER AS PRICED_ENTITY_ARTICLE_NUMBER, "
			+ "cp.PRICE_ENTITY_ID AS COUNTRY_PRICE_ENTITY_ID, cp.PRICE_ENTITY_TYPE_ID AS COUNTRY_PRICE_ENTITY_TYPE_ID, cp.PRICE_VALUE AS COUNTRY_PRICE_VALUE, cp.PRICE_CURRENCY_ID AS COUNTRY_PRICE_CURRENCY_ID, cp.PRICE_START_DATE AS COUNTRY_PRICE_START_DATE, cp.PRICE_END_DATE AS COUNTRY_PRICE_END_DATE, cp.PRICE_STATUS_ID AS COUNTRY_PRICE_STATUS_ID, cp.PRICE_HIDDEN AS COUNTRY_PRICE_HIDDEN, cp.PRICE_VERSION AS COUNTRY_PRICE_VERSION, 1 AS COUNTRY_PRICE_TYPE, cp.INTEGRATION_ID AS COUNTRY_PRICE_INTEGRATION_ID, "
			+ "ccp.CURRENCY_ID AS COUNTRY_CURRENCY_ID, ccp.ISO_CODE AS COUNTRY_CURRENCY_ISO_CODE, ccp.ISO_CODE_ALPHA AS COUNTRY_CURRENCY_ISO_CODE_ALPHA, ccp.TRANSLATION_KEY_ID AS COUNTRY_CURRENCY_TRANSLATION_KEY_ID, ccp.CURRENCY_SYMBOL AS COUNTRY_CURRENCY_SYMBOL, "
			+ "dp.PRICE_ENTITY_ID AS DEALER_PRICE_ENTITY_ID, dp.PRICE_ENTITY_TYPE_ID AS DEALER_PRICE_ENTITY_TYPE_ID, dp.PRICE_VALUE AS DEALER_PRICE_VALUE, dp.PRICE_CURRENCY_ID AS DEALER_PRICE_CURRENCY_ID, dp.PRICE_START_DATE AS DEALER_PRICE_START_DATE, dp.PRICE_END_DATE AS DEALER_PRICE_END_DATE, dp.PRICE_STATUS_ID AS DEALER_PRICE_STATUS_ID, dp.PRICE_HIDDEN AS DEALER_PRICE_HIDDEN, dp.PRICE_VERSION AS DEALER_PRICE_VERSION, 2 AS DEALER_PRICE_TYPE, dp.INTEGRATION_ID AS DEALER_PRICE_INTEGRATION_ID, "
			+ "cdp.CURRENCY_ID AS DEALER_CURRENCY_ID, cdp.ISO_CODE AS DEALER_CURRENCY_ISO_CODE, cdp.ISO_CODE_ALPHA AS DEALER_CURRENCY_ISO_CODE_ALPHA, cdp.TRANSLATION_KEY_ID AS DEALER_CURRENCY_TRANSLATION_KEY_ID, cdp.CURRENCY_SYMBOL AS DEALER_CURRENCY_SYMBOL, "
			+ "CASE WHEN cp.PRICE_VALUE IS NOT NULL THEN 1 WHEN dp.PRICE_VALUE IS NOT NULL THEN 2 ELSE 3 END AS PRICE_ORDER "
			+ "FROM PARTS p "
			+ "JOIN ASQ_ENTITY_TYPES ait ON ait.TYPE = 'Part' "
			+ "LEFT JOIN ASQ_COUNTRY_PRICES cp ON p.PART_ID = cp.PRICE_ENTITY_ID AND (cp.PRICE_HIDDEN = FALSE OR cp.PRICE_HIDDEN = ?) AND cp.PRICE_ENTITY_TYPE_ID = ait.ID AND cp.PRICE_START_DATE <= ? AND (cp.PRICE_END_DATE IS NULL OR cp.PRICE_END_DATE >= ?) "
			+ "LEFT JOIN ASQ_DEALER_PRICES dp ON p.PART_ID = dp.PRICE_ENTITY_ID AND dp.PRICE_ENTITY_TYPE_ID = ait.ID AND dp.PRICE_START_DATE <= ? AND (dp.PRICE_END_DATE IS NULL OR dp.PRICE_END_DATE >= ?) "
			+ "LEFT JOIN CURRENCIES ccp ON cp.PRICE_CURRENCY_ID = ccp.CURRENCY_ID "
			+ "LEFT JOIN CURRENCIES cdp ON dp.PRICE_CURRENCY_ID = cdp.CURRENCY_ID "
			+ "WHERE p.PART_STATUS = 1 OR p.PART_STATUS = 2) p "
			+ "WHERE COUNTRY_PRICE_ENTITY_ID IS NOT NULL OR DEALER_PRICE_ENTITY_ID IS NOT NULL "
			+ "ORDER BY PRICE_ORDER, PRICE_ENTITY_TYPE_ID, PRICE_ENTITY_ID";
	/**
	 * Only parts are searched, in the LOCAL schema. The entity id, type and article number come
	 * back as constants 0, 0 and an empty string. Every price and currency column takes the dealer
	 * value and falls back to the country value when the dealer column is null. PRICE_TYPE is 2
	 * when a dealer price value exists, else 1. No hidden filter applies here. The placeholders
	 * take four dates, then the article number.
	 */
	private static final String SELECT_PRICE_BY_ARTICLE_NUMBER_SQL = "SELECT 0 AS PRICE_ENTITY_ID, 0 AS PRICE_ENTITY_TYPE_ID, '' AS ARTICLE_NUMBER, p.TRANSLATION_KEY_ID AS ARTICLE_NAME_TRANSLATION_KEY_ID, "
			+ "CASE WHEN dp.PRICE_VALUE IS NULL THEN cp.PRICE_VALUE ELSE dp.PRICE_VALUE END AS PRICE_VALUE, "
			+ "CASE WHEN dp.PRICE_CURRENCY_ID IS NULL THEN cp.PRICE_CURRENCY_ID ELSE dp.PRICE_CURRENCY_ID END AS PRICE_CURRENCY_ID, "
			+ "CASE WHEN dp.PRICE_START_DATE IS NULL THEN cp.PRICE_START_DATE ELSE dp.PRICE_START_DATE END AS PRICE_START_DATE, "
			+ "CASE WHEN dp.PRICE_END_DATE IS NULL THEN cp.PRICE_END_DATE ELSE dp.PRICE_END_DATE END AS PRICE_END_DATE, "
			+ "CASE WHEN dp.PRICE_STATUS_ID IS NULL THEN cp.PRICE_STATUS_ID ELSE dp.PRICE_STATUS_ID END AS PRICE_STATUS_ID, "
			+ "CASE WHEN dp.PRICE_HIDDEN IS NULL THEN cp.PRICE_HIDDEN ELSE dp.PRICE_HIDDEN END AS PRICE_HIDDEN, "
			+ "CASE WHEN dp.PRICE_VERSION IS NULL THEN cp.PRICE_VERSION ELSE dp.PRICE_VERSION END AS PRICE_VERSION, "
			+ "CASE WHEN dp.INTEGRATION_ID IS NULL THEN cp.INTEGRATION_ID ELSE dp.INTEGRATION_ID END AS PRICE_INTEGRATION_ID, "
			+ "CASE WHEN cdp.CURRENCY_ID IS NULL THEN ccp.CURRENCY_ID ELSE cdp.CURRENCY_ID END AS CURRENCY_ID, "
			+ "CASE WHEN cdp.ISO_CODE IS NULL THEN ccp.ISO_CODE ELSE cdp.ISO_CODE END AS CURRENCY_ISO_CODE, "
			+ "CASE WHEN cdp.ISO_CODE_ALPHA IS NULL THEN ccp.ISO_CODE_ALPHA ELSE cdp.ISO_CODE_ALPHA END AS CURRENCY_ISO_CODE_ALPHA, "
			+ "CASE WHEN cdp.TRANSLATION_KEY_ID IS NULL THEN ccp.TRANSLATION_KEY_ID ELSE cdp.TRANSLATION_KEY_ID END AS CURRENCY_TRANSLATION_KEY_ID, "
			+ "CASE WHEN cdp.CURRENCY_SYMBOL IS NULL THEN ccp.CURRENCY_SYMBOL ELSE cdp.CURRENCY_SYMBOL END AS CURRENCY_SYMBOL, "
			+ "CASE WHEN dp.PRICE_VALUE IS NULL THEN 1 ELSE 2 END AS PRICE_TYPE "
			+ "FROM LOCAL.PARTS p "
			+ "JOIN LOCAL.ASQ_ENTITY_TYPES ait ON ait.TYPE = 'Part' "
			+ "LEFT JOIN LOCAL.ASQ_COUNTRY_PRICES cp ON p.PART_ID = cp.PRICE_ENTITY_ID AND cp.PRICE_ENTITY_TYPE_ID = ait.ID AND cp.PRICE_START_DATE <= ? AND (cp.PRICE_END_DATE IS NULL OR cp.PRICE_END_DATE >= ?) "
			+ "LEFT JOIN LOCAL.ASQ_DEALER_PRICES dp ON p.PART_ID = dp.PRICE_ENTITY_ID AND dp.PRICE_ENTITY_TYPE_ID = ait.ID AND dp.PRICE_START_DATE <= ? AND (dp.PRICE_END_DATE IS NULL OR dp.PRICE_END_DATE >= ?) "
			+ "LEFT JOIN LOCAL.CURRENCIES ccp ON cp.PRICE_CURRENCY_ID = ccp.CURRENCY_ID "
			+ "LEFT JOIN LOCAL.CURRENCIES cdp ON dp.PRICE_CURRENCY_ID = cdp.CURRENCY_ID "
			+ "WHERE (cp.PRICE_ENTITY_ID IS NOT NULL OR dp.PRICE_ENTITY_ID IS NOT NULL) AND p.PART_ARTICLE_NUMBER = ?";

	/**
	 * Shared by both queries; the query methods cannot run until Spring has injected it.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public List<PricedEntityModel> getAllPricedEntityPrices(Date priceDate, boolean includeHidden) {
		// Stays null when the query fails, so callers receive null rather than an empty list on a
		// database error.
		List<PricedEntityModel> pricedEntityModels = null;
		try {
			// Argument order must follow the placeholders: per half, includeHidden, then country
			// start, country end, dealer start, dealer end. That gives ten values, one half after
			// the other. Dropping or reordering one shifts every later binding.
			pricedEntityModels = this.jdbcTemplate.query(SELECT_PRICED_ENTITIES_WITH_PRICES_SQL,
					new PricedEntityModelMapper(),
					new Object[] { includeHidden, priceDate, priceDate, priceDate, priceDate, includeHidden, priceDate,
							priceDate, priceDate, priceDate });
		} catch (DataAccessException ex) {
			// The exception is logged and swallowed here, unlike in getPriceByArticleNumber.
			LOGGER.error(ex.getMessage(), ex);
		}

		return pricedEntityModels;
	}

	/**
	 * Spring's default key combines both arguments, and Date equality compares milliseconds. A
	 * call for 10:00 and one for 10:01 on the same day are therefore separate entries. A repeated
	 * call with equal arguments can be answered without touching the database.
	 */
	@Override
	@Cacheable("pricesByArticle")
	public Price getPriceByArticleNumber(String articleNumber, Date priceDate) {
		// No catch here, so a DataAccessException reaches the caller instead of producing null.
		List<Price> prices = this.jdbcTemplate.query(SELECT_PRICE_BY_ARTICLE_NUMBER_SQL, new PriceMapperExtended(),
				new Object[] { priceDate, priceDate, priceDate, priceDate, articleNumber });
		// Empty when the part does not exist or has no country or dealer price valid on the date.
		if (prices.isEmpty()) {
			return null;
		} else {
			// Several rows can match when a part has more than one valid country or dealer price.
			// The query has no ORDER BY, so which row comes first is not fixed.
			return prices.get(0);
		}
	}
}
