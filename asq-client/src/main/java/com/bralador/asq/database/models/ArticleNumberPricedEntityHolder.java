/*
 * Pairs the price model for an article found as a consumable with the one found as a part; nothing
 * sets them at construction, so each stays null until its setter runs.
 */
package com.bralador.asq.database.models;

public class ArticleNumberPricedEntityHolder {

    private PricedEntityModel consumablePrice;
    private PricedEntityModel partPrice;

    public PricedEntityModel getConsumablePrice() {
        return consumablePrice;
    }

    public void setConsumablePrice(PricedEntityModel consumablePrice) {
        this.consumablePrice = consumablePrice;
    }

    public PricedEntityModel getPartPrice() {
        return partPrice;
    }

    public void setPartPrice(PricedEntityModel partPrice) {
        this.partPrice = partPrice;
    }
}
