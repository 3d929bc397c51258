/*
 * Serves price data by reading through JdbcPriceDao and writing dealer prices through
 * JdbcDealerPriceDao; both DAOs are fetched from ApplicationContext when the service is
 * constructed. Reads pick, for each article, either a dealer price or a country price, and look up
 * single article prices with a fallback to the price valid now. The methods that change individual
 * dealer prices each end by calling adjustPricePublish(false) on the dealer DAO. The earlier
 * methods wrap every DAO failure in a ServiceException through ExceptionFactory, while the
 * maintenance methods from adjustPriceStartDates onward, except adjustPriceStartDates itself, call
 * the dealer DAO directly and let its exceptions propagate unchanged.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.enumeration.LaborTypeEnum;
import com.bralador.asq.client.util.ExceptionFactory;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.dao.jdbc.JdbcDealerPriceDao;
import com.bralador.asq.database.dao.jdbc.JdbcPriceDao;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.PricedEntityModel;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.Cacheable;

public class PriceService {

    private final JdbcPriceDao priceDao;
    private final JdbcDealerPriceDao dealerPriceDao;

    public PriceService() {
        this.priceDao = ApplicationContext.getBean(JdbcPriceDao.class);
        this.dealerPriceDao = ApplicationContext.getBean(JdbcDealerPriceDao.class);
    }

    /**
     * Builds one price per article number from the models valid at the current moment, leaving
     * hidden entities out. A dealer price is chosen only when it exists and has a value; otherwise
     * the country price is used. The map records which article numbers already have a price, so
     * the first model for an article wins. For example, if article A appears with dealer value 10
     * and later with dealer value 12, the list holds only the 10 entry.
     */
    public List<Price> getAllActivePrices() throws ServiceException {
        List<Price> prices = new ArrayList<>();
        Map<String, Price> articlePriceMap = new HashMap<>();
        try {
            Date nowDate = new Date();

            List <PricedEntityModel> priceModels = priceDao.getAllPricedEntityPrices(nowDate, false);

            for (PricedEntityModel priceModel : priceModels) {
                Price dealerPrice = priceModel.getDealerPrice();
                if (dealerPrice != null && dealerPrice.getPriceValue() != null) {
                    if (articlePriceMap.get(priceModel.getPricedEntityArticleNumber()) == null) {
                        articlePriceMap.put(priceModel.getPricedEntityArticleNumber(), priceModel.getDealerPrice());
                        prices.add(dealerPrice);
                    }
                } else {
                    if (articlePriceMap.get(priceModel.getPricedEntityArticleNumber()) == null) {
                        articlePriceMap.put(priceModel.getPricedEntityArticleNumber(), priceModel.getCountryPrice());
                        prices.add(priceModel.getCountryPrice());
                    }
                }
            }
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
        return prices;
    }

    /**
     * Results are cached under "pricesAll", keyed by both arguments, whenever the call goes
     * through a Spring cache proxy.
     */
    @Cacheable(value = "pricesAll")
    public List<PricedEntityModel> getAllPricedEntityPrices(Date priceDate, boolean includeHidden) throws ServiceException {
        List<PricedEntityModel> pricedEntities = null;
        try {
            pricedEntities = priceDao.getAllPricedEntityPrices(priceDate, includeHidden);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
        return pricedEntities;
    }

    /**
     * This overload always includes hidden entities. Its internal call does not pass through a
     * Spring cache proxy, so it is not cached by the annotation.
     */
    public List<PricedEntityModel> getAllPricedEntityPrices(Date priceDate) throws ServiceException {
        return getAllPricedEntityPrices(priceDate, true);
    }

    public void saveDealerPrices(List<Price> dealerPrices, Timestamp endDate, boolean publishPrices) throws ServiceException {
        try {
            // Previous versions are deactivated up to endDate before the new prices are written,
            // so the old and new versions do not overlap in time.
            dealerPriceDao.deactivatePreviousVersionPrices(endDate);
            dealerPriceDao.savePrices(dealerPrices, publishPrices);
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }

    /**
     * This overload saves the prices with publishPrices set to false.
     */
    public void saveDealerPrices(List<Price> dealerPrices, Timestamp endDate) throws ServiceException {
        saveDealerPrices(dealerPrices, endDate, false);
    }

    /**
     * Updates the dealer prices by introducing the provided dealer prices, adds a new version
     * and sets starting date of the new version for current Date
     *
     * @param dealerPrices
     * @throws ServiceException
     */
    public void saveDealerPrice(List<Price> dealerPrices) throws ServiceException {
        LocalDate localDate = LocalDate.now();
        LocalDateTime atStartOfDay = localDate.atStartOfDay();

        Timestamp startDate = Timestamp.valueOf(atStartOfDay);
        // The old version ends at midnight of the previous day and the new one starts at midnight
        // today. For example, a call made at 15:30 on day D gives a start of D 00:00 and an end of
        // D-1 00:00.
        Timestamp endDate = Timestamp.valueOf(atStartOfDay.minusDays(1));

        // The caller's Price objects are modified in place before they are saved.
        dealerPrices.forEach(price -> price.setStartDate(startDate));
        saveDealerPrices(dealerPrices, endDate, true);
    }

    public BigDecimal getLaborCost(LaborTypeEnum laborType, Date priceDate) throws ServiceException {
        // The article number is taken from the labor type, so the same date fallback and zero
        // default apply.
        return getPriceByArticleNumber(laborType.getArticle(), priceDate);
    }

    /**
     * Returns the price for the provided article number.
     * If priceDate is null the currently active price for the article is returned,
     * otherwise the price for the provided priceDate date.
     * If a price for the provided priceDate date is not found,
     * currently active price is returned. If no price is found, zero is returned.
     *
     * @param laborArticle
     * @param priceDate
     * @return
     * @throws ServiceException
     */
    public BigDecimal getPriceByArticleNumber(String laborArticle, Date priceDate) throws ServiceException {
        BigDecimal result = null;
        try {
            Date nowDate = new Date();
            Price price;

            if (priceDate == null) {
                price = priceDao.getPriceByArticleNumber(laborArticle, nowDate);
            } else {
                price = priceDao.getPriceByArticleNumber(laborArticle, priceDate);
                // A dated price that exists but has no value is treated like a missing one, and
                // the current price is used instead.
                if(price == null || price.getPriceValue() == null){
                    price = priceDao.getPriceByArticleNumber(laborArticle, nowDate);
                }
            }

            if (price != null) {
                result = price.getPriceValue();
            }
        } catch (Exception e) {
            // A DAO failure is thrown as a ServiceException and is not turned into zero.
            throw ExceptionFactory.createServiceException(e);
        }
        if (result == null) {
            result = BigDecimal.ZERO;
        }
        return result;
    }

    public int adjustPriceStartDates() throws ServiceException {
        try {
            return this.dealerPriceDao.adjustPriceStartDates();
        } catch (Exception e) {
            throw ExceptionFactory.createServiceException(e);
        }
    }
    public int deleteAllPrices() {
        return this.dealerPriceDao.deleteAllPrices();
    }

    public List<Price> getAllRecordsByPublish() {
        return this.dealerPriceDao.getAllRecordsByPublish();
    }

    public List<Price> getAllSimpleRecordsWithoutStartDate() {
        List<Price> allPrices = this.dealerPriceDao.getAllSimpleRecords();
        // The start date is cleared on each returned object in place, not on a copy.
        allPrices.forEach(price -> price.setStartDate(null));
        return allPrices;
    }

    public int adjustPricePublish() {
        return this.dealerPriceDao.adjustPricePublish();
    }

    public void deleteSelectedPrices (Long entityId, Long entityTypeId, Integer version) {
        // A null version deletes the prices for the entity and type through the overload that
        // takes no version.
        if (version != null) {
            dealerPriceDao.deleteSelectedPrices(entityId, entityTypeId, version);
        } else {
            dealerPriceDao.deleteSelectedPrices(entityId, entityTypeId);
        }
        dealerPriceDao.adjustPricePublish(false);
    }

    public void updateDealerPriceValue (Price selectedDealerPrice, BigDecimal newPriceValue) {
        Integer version = selectedDealerPrice.getVersion();
        if (version != null) {
            dealerPriceDao.updateDealerPriceValue(newPriceValue, selectedDealerPrice.getEntityId(), selectedDealerPrice.getEntityTypeId(), version);
        } else {
            dealerPriceDao.updateDealerPriceValue(newPriceValue, selectedDealerPrice.getEntityId(), selectedDealerPrice.getEntityTypeId());
        }
        dealerPriceDao.adjustPricePublish(false);
    }

    /**
     * Unlike the list variant, this method deactivates no previous version; it only saves the
     * price with a start of midnight today.
     */
    public void saveDealerPrice (Price selectedDealerPrice, BigDecimal newPriceValue) {
        LocalDate localDate = LocalDate.now();
        LocalDateTime atStartOfDay = localDate.atStartOfDay();

        Timestamp startDate = Timestamp.valueOf(atStartOfDay);

        dealerPriceDao.savePrice(selectedDealerPrice, newPriceValue, startDate);
        dealerPriceDao.adjustPricePublish(false);
    }

}
