/*
 * Keeps three maps of per-parameter scores, one each for herd sizing, liner options and promotion
 * factors, all keyed by a Long identifier. Each map starts empty rather than null. The getters
 * return the live map, so callers can fill it in place.
 */
package com.bralador.asq.liner.guide.model;

import com.bralador.asq.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class LinerScoreMetaData {

    /**
     * The setters replace the whole map and keep the caller's map by reference, so later changes
     * made to it are seen here.
     */
    private Map<Long, BigDecimal> herdSizingScoreMetadata = new HashMap<>();

    private Map<Long, BigDecimal> optionScoreMetadata = new HashMap<>();

    private Map<Long, BigDecimal> promotionFactorScoreMetadata = new HashMap<>();

    public Map<Long, BigDecimal> getHerdSizingScoreMetadata() {
        return herdSizingScoreMetadata;
    }

    public void setHerdSizingScoreMetadata(Map<Long, BigDecimal> herdSizingScoreMetadata) {
        this.herdSizingScoreMetadata = herdSizingScoreMetadata;
    }

    public Map<Long, BigDecimal> getOptionScoreMetadata() {
        return optionScoreMetadata;
    }

    public void setOptionScoreMetadata(Map<Long, BigDecimal> optionScoreMetadata) {
        this.optionScoreMetadata = optionScoreMetadata;
    }

    public Map<Long, BigDecimal> getPromotionFactorScoreMetadata() {
        return promotionFactorScoreMetadata;
    }

    public void setPromotionFactorScoreMetadata(Map<Long, BigDecimal> promotionFactorScoreMetadata) {
        this.promotionFactorScoreMetadata = promotionFactorScoreMetadata;
    }

    @Override
    public String toString() {
        // Formats each map through CollectionUtils.mapPrettyPrint rather than through the map's
        // own toString.
        return "LinerScoreMetaData{" +
                "herdSizingScoreMetadata=" + CollectionUtils.mapPrettyPrint(herdSizingScoreMetadata) +
                ", optionScoreMetadata=" + CollectionUtils.mapPrettyPrint(optionScoreMetadata) +
                ", promotionFactorScoreMetadata=" + CollectionUtils.mapPrettyPrint(promotionFactorScoreMetadata) +
                '}';
    }
}
