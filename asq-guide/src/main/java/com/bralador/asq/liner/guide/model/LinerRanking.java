/*
 * Mutable holder for one liner's rank, its three partial scores and their total. Every field
 * starts at zero rather than null, so a fresh instance can be read or printed before any score is
 * set. Nothing here computes the total from the parts; callers set each value themselves.
 */
package com.bralador.asq.liner.guide.model;

import java.math.BigDecimal;

public class LinerRanking {

    /**
     * Stays 0 until a caller assigns a rank, so an unranked liner reads as rank 0.
     */
    private Integer rank = 0;
    private BigDecimal herdSizingScore = BigDecimal.ZERO;
    private BigDecimal optionScore = BigDecimal.ZERO;
    private BigDecimal promotionFactorScore = BigDecimal.ZERO;
    /**
     * Kept separately from the three parts; no setter updates it when a part changes.
     */
    private BigDecimal totalScore = BigDecimal.ZERO;

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public BigDecimal getHerdSizingScore() {
        return herdSizingScore;
    }

    public void setHerdSizingScore(BigDecimal herdSizingScore) {
        this.herdSizingScore = herdSizingScore;
    }

    public BigDecimal getOptionScore() {
        return optionScore;
    }

    public void setOptionScore(BigDecimal optionScore) {
        this.optionScore = optionScore;
    }

    public BigDecimal getPromotionFactorScore() {
        return promotionFactorScore;
    }

    public void setPromotionFactorScore(BigDecimal promotionFactorScore) {
        this.promotionFactorScore = promotionFactorScore;
    }

    public BigDecimal getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(BigDecimal totalScore) {
        this.totalScore = totalScore;
    }

    @Override
    public String toString() {
        return "LinerRanking{" +
                "rank=" + rank +
                ", herdSizingScore=" + herdSizingScore +
                ", optionScore=" + optionScore +
                ", promotionFactorScore=" + promotionFactorScore +
                ", totalScore=" + totalScore +
                '}';
    }
}
