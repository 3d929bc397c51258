/*
 * Carries the id, type id, article number, translated name and two Price values of one priced
 * entity. Equality and hashing look only at the type id, article number and translation. Models
 * with a different pricedEntityId, or with different country and dealer prices, therefore compare
 * equal and collapse to one entry in a set or map.
 */
package com.bralador.asq.database.models;

import com.bralador.asq.database.entities.Price;

import java.util.Objects;

public class PricedEntityModel {

    private Long pricedEntityId;
    private Long pricedEntityTypeId;
    private String pricedEntityArticleNumber;
    private String translation;
    private Price countryPrice;
    private Price dealerPrice;

    public Long getPricedEntityId() {
        return pricedEntityId;
    }

    public void setPricedEntityId(Long pricedEntityId) {
        this.pricedEntityId = pricedEntityId;
    }

    public Long getPricedEntityTypeId() {
        return pricedEntityTypeId;
    }

    public void setPricedEntityTypeId(Long pricedEntityTypeId) {
        this.pricedEntityTypeId = pricedEntityTypeId;
    }

    public String getPricedEntityArticleNumber() {
        return pricedEntityArticleNumber;
    }

    public void setPricedEntityArticleNumber(String pricedEntityArticleNumber) {
        this.pricedEntityArticleNumber = pricedEntityArticleNumber;
    }

    public Price getCountryPrice() {
        return countryPrice;
    }

    public void setCountryPrice(Price countryPrice) {
        this.countryPrice = countryPrice;
    }

    public Price getDealerPrice() {
        return dealerPrice;
    }

    public void setDealerPrice(Price dealerPrice) {
        this.dealerPrice = dealerPrice;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    /**
     * Uses the same three fields as equals, folding from 5 with multiplier 89; when all three are
     * null the result is 5 * 89^3 = 3,524,845, because Objects.hashCode(null) is 0.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.pricedEntityTypeId);
        hash = 89 * hash + Objects.hashCode(this.pricedEntityArticleNumber);
        hash = 89 * hash + Objects.hashCode(this.translation);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PricedEntityModel other = (PricedEntityModel) obj;
        // The Long type id is compared with Objects.equals rather than ==, since == on two boxed
        // Long values compares references and can fail for equal numbers outside the cached range.
        if (!Objects.equals(this.pricedEntityArticleNumber, other.pricedEntityArticleNumber)) {
            return false;
        }
        if (!Objects.equals(this.translation, other.translation)) {
            return false;
        }
        return Objects.equals(this.pricedEntityTypeId, other.pricedEntityTypeId);
    }
}
