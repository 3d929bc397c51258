/*
 * Price queries as of a given Date: the prices of all priced entities, optionally filtered by
 * currency, or a single Price by article number.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.PricedEntityModel;

import java.util.Date;
import java.util.List;

public interface PriceDao {

    List<PricedEntityModel> getAllPricedEntityPrices(Date priceDate, boolean filterByCurrency);

    Price getPriceByArticleNumber(String articleNumber, Date priceDate);
}
