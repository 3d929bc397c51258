/*
 * Wraps a bulk order code, either null or 1 to 7, so that a list or combo box shows its localized
 * name. The constructor fetches the system resource bundle once. toString maps each known code to
 * its own bundle key, returns an empty string for unknown codes and the not-defined label for
 * null.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;

import java.util.ResourceBundle;

/**
 * Wrapper class supporting sort and display for a bulk order.
 *
 */
public class BulkOrderWrapper {

    /**
     * The codes 1 to 7 name which parts and consumables groups are delivered together. Each code
     * needs its own case and bundle key in toString.
     */
    public static final int BULK_ORDER_PARTS = 1;
    public static final int BULK_ORDER_CONSUMABLES1ANDCONSUMABLES2 = 2;
    public static final int BULK_ORDER_PARTSCONSUMABLES1ANDCONSUMABLES2 = 3;
    public static final int BULK_ORDER_CONSUMABLES1 = 4;
    public static final int BULK_ORDER_CONSUMABLES2 = 5;
    public static final int BULK_ORDER_PARTSANDCONSUMABLES1 = 6;
    public static final int BULK_ORDER_PARTSANDCONSUMABLES2 = 7;

    private final Integer bulkOrder;
    private final ResourceBundle resourceBundle;
    

    public BulkOrderWrapper(Integer bulkOrder) {
        this.bulkOrder = bulkOrder;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    @Override
    public String toString() {
        // The switch unboxes bulkOrder, so this null check must stay ahead of it or a null value
        // would throw a NullPointerException.
        if (bulkOrder != null) {
            String result;
            switch (bulkOrder) {
                case BULK_ORDER_PARTS:
                    result = resourceBundle.getString("orderDelivery.value.parts");
                    break;
                case BULK_ORDER_CONSUMABLES1ANDCONSUMABLES2:
                    result = resourceBundle.getString("orderDelivery.value.consumable1AndCosumables2");
                    break;
                case BULK_ORDER_PARTSCONSUMABLES1ANDCONSUMABLES2:
                    result = resourceBundle.getString("orderDelivery.value.partsConsumables1AndCosumables2");
                    break;
                case BULK_ORDER_CONSUMABLES1:
                    result = resourceBundle.getString("orderDelivery.value.cosumables1");
                    break;
                case BULK_ORDER_CONSUMABLES2:
                    result = resourceBundle.getString("orderDelivery.value.cosumables2");
                    break;
                case BULK_ORDER_PARTSANDCONSUMABLES1:
                    result = resourceBundle.getString("orderDelivery.value.partsAndCosumables1");
                    break;
                case BULK_ORDER_PARTSANDCONSUMABLES2:
                    result = resourceBundle.getString("orderDelivery.value.partsAndCosumables2");
                    break;
                // An unknown code such as 0 or 8 shows as an empty string, not the not-defined
                // label, so it stays distinguishable from null.
                default:
                    result = "";
                    break;
            }
            return result;
        }
        // Reached only when bulkOrder is null.
        return resourceBundle.getString("milkingEditPane.label.notDefined");
    }
    
    
    
    public Integer getBulkOrder() {
        return bulkOrder;
    }
}
