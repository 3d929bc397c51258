/*
 * Two boxed Integer codes, 1 and 2, separating country prices from dealer prices.
 */
package com.bralador.asq.database.enumeration;

public final class PriceType {
    private PriceType() {
        throw new IllegalAccessError("Utility class");
    }

    public static final Integer COUNTRY_PRICE = 1;
    public static final Integer DEALER_PRICE = 2;
}
