/*
 * Wraps a nullable complete-delivery code and renders it as localized text through toString. The
 * bundle is fetched once at construction.
 */
package com.bralador.asq.client.ui.controller;

import com.bralador.asq.client.internationalization.ResourceBundleHelper;

import java.util.ResourceBundle;

public class CompleteDeliveryWrapper {

    public static final int COMPLETE_DELIVERY_PARTS = 1;
    public static final int COMPLETE_DELIVERY_CONSUMABLES = 2;
    public static final int COMPLETE_DELIVERY_BOTH = 3;

    /**
     * Kept unchanged as given; getCompleteDelivery returns it as is, null included.
     */
    private final Integer completeDelivery;

    private final ResourceBundle resourceBundle;

    public CompleteDeliveryWrapper(Integer value) {
        this.completeDelivery = value;
        this.resourceBundle = ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    @Override
    public String toString() {
        // Codes 1, 2 and 3 map to bundle keys, so new CompleteDeliveryWrapper(2) yields the
        // consumables text. Any other number yields an empty string, and null yields the
        // not-defined text.
        if (completeDelivery != null) {
            String result;
            switch (completeDelivery) {
                case COMPLETE_DELIVERY_PARTS:
                    result = resourceBundle.getString("orderDelivery.value.parts");
                    break;
                case COMPLETE_DELIVERY_CONSUMABLES:
                    result = resourceBundle.getString("orderDelivery.value.cosumables");
                    break;
                case COMPLETE_DELIVERY_BOTH:
                    result = resourceBundle.getString("orderDelivery.value.both");
                    break;
                default:
                    result = "";
                    break;
            }
            return result;
        } else {
            return resourceBundle.getString("milkingEditPane.label.notDefined");
        }
    }

    public Integer getCompleteDelivery() {
        return completeDelivery;
    }

}
