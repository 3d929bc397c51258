package com.bralador.asq.utils;

import java.math.BigDecimal;

/**
 * Static utility methods related to currencies use. Cannot be instantiated, but
 * used across the application to handle currency displays.
 *
 */
public class CurrencyUtils {

  private CurrencyUtils() {
    // utility class
  }

  /**
   * Converts a BigDecimal to a currency specific to each localization.
   *
   * @param laborMileage   BigDecimal value
   * @param currencyName   the currency
   * @return String of currency
   */
  public static String convertToCurrency(final BigDecimal laborMileage, final String currencyName) {
    // A null amount makes convertCurrency return null, which concatenation renders as the text
    // "null" before the currency name.
    return StringUtils.convertCurrency(laborMileage) + " " + currencyName;
  }

}
