/*
 * Defines the column layout of a delivery overview Excel sheet. Each constant holds a zero-based
 * column index and the bundle key for its header text. Every index after the first is derived from
 * the constant before it, so ARTICLE_NUMBER is 0 and DELIVERY_TYPE is 7. Inserting or reordering
 * constants shifts the indexes of all the constants after that point.
 */
package com.bralador.asq.client.transfer;

public enum DeliveryOverviewExcelColumnEnum {

    ARTICLE_NUMBER(0, "deliveryOverviewExcelExporter.excel.column.articleNumber"),
    ARTICLE_NAME(ARTICLE_NUMBER, "deliveryOverviewExcelExporter.excel.column.articleName"),
    DELIVERY_MONTH(ARTICLE_NAME, "deliveryOverviewExcelExporter.excel.column.DeliveryMonth"),
    QUANTITY(DELIVERY_MONTH, "deliveryOverviewExcelExporter.excel.column.quantity"),
    QUANTITY_MEASUREMENT_UNIT(QUANTITY, "deliveryOverviewExcelExporter.excel.column.quantityMeasurementUnit"),
    PRICE(QUANTITY_MEASUREMENT_UNIT, "deliveryOverviewExcelExporter.excel.column.price"),
    TOTAL_COST(PRICE, "deliveryOverviewExcelExporter.excel.column.totalCost"),
    DELIVERY_TYPE(TOTAL_COST, "deliveriesExcelExporter.excel.table.title.type");

    /**
     * Step added to the preceding column's index.
     */
    public static final int ONE = 1;

    private final Integer index;

    /**
     * A resource bundle key for the header, separate from Enum.name().
     */
    private final String name;

    /**
     * Constructor.
     * 
     * @param index
     * @param name
     */
    private DeliveryOverviewExcelColumnEnum(final Integer index, final String name) {
        this.index = index;
        this.name = name;
    }

    /**
     * The preceding constant is declared earlier, so it is already constructed and its index is
     * set.
     */
    private DeliveryOverviewExcelColumnEnum(DeliveryOverviewExcelColumnEnum preceding, String name) {
        this.index = preceding.getIndex() + ONE;
        this.name = name;
    }

    /**
     * @return the index
     */
    public Integer getIndex() {
        return index;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

}
