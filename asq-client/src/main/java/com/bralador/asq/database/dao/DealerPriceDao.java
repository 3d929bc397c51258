/*
 * Declares dealer price maintenance on Price entities. It saves lists or single prices with a
 * value and publish date, and deletes all prices or selected ones by tax region, article and
 * version. It also adjusts start dates and publish state, updates price values, and reads the
 * highest price version.
 */
package com.bralador.asq.database.dao;

import com.bralador.asq.database.entities.Price;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public interface DealerPriceDao extends GenericDao<Price> {
    public Price getPrice();

    public void savePrices(List<Price> prices, boolean isOfflinePrices);
    public int adjustPriceStartDates();
    public int deleteAllPrices();
    public int deleteSelectedPrices(Long tax_region_id, Long article_id, Integer price_version);
    /**
     * The two-argument overload takes the article id first and then the tax region id, the reverse
     * of the three-argument order above.
     */
    public int deleteSelectedPrices(Long article_id, Long tax_region_id);

    public List<Price> getAllRecordsByPublish();

    public int adjustPricePublish();
    public int adjustPricePublish(boolean bool);

    public void updateDealerPriceValue(BigDecimal price_value, Long tax_region_id, Long article_id, Integer price_set_version);
    /**
     * This overload takes an additional price value, a region id and a unit id instead of an
     * article id and a price set version.
     */
    public void updateDealerPriceValue(BigDecimal additional_price_value, Long tac_region_id, Long ave_unit_per);

    public void savePrice(Price price, BigDecimal priceValue, Timestamp publishDate);
    public Integer getMaxPriceVersion();
}
