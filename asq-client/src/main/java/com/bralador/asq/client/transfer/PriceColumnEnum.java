/*
 * Column layout for a price spreadsheet. Each constant pairs a zero-based column index with a name
 * key, and every constant after the first takes one more than the preceding index, so
 * ARTICLE_NUMBER is 0 and PRICELIST_VERSION is 8.
 */
package com.bralador.asq.client.transfer;

public enum PriceColumnEnum {
    ARTICLE_NUMBER(0, "PriceController.excel.column.articleNumber"),
    /**
     * Inserting or reordering a constant shifts the index of every constant chained after it; this
     * one and ENTITY_ID carry an empty name.
     */
    ENTITY_TYPE_ID(ARTICLE_NUMBER, ""),
    ENTITY_TRANSLATION(ENTITY_TYPE_ID, "PriceController.excel.column.translation"),
    ENTITY_TYPE(ENTITY_TRANSLATION, "PriceController.excel.column.entityType"),
    ENTITY_ID(ENTITY_TYPE, ""),
    PACKAGE_SIZE(ENTITY_ID, "PriceController.excel.column.packageSize"),
    COUNTRY_PRICE_VALUE(PACKAGE_SIZE, "PriceController.excel.column.countryPrice"),
    DEALER_PRICE_VALUE(COUNTRY_PRICE_VALUE, "PriceController.excel.column.dealerPrice"),
    PRICELIST_VERSION(DEALER_PRICE_VALUE, "PriceController.excel.column.pricelistVersion");

    private final int index;
    private final String name;

    PriceColumnEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    /**
     * The preceding constant must be declared earlier, since enum constants are created in
     * declaration order.
     */
    PriceColumnEnum(PriceColumnEnum preceding, String name) {
        this.index = preceding.getIndex() + 1;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
