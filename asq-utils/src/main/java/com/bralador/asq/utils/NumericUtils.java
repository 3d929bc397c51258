package com.bralador.asq.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

/**
 * Static utility methods related to numeric use. Cannot be instantiated, but
 * used accross the application to handle Integer/BigDecimal/Double use.
 *
 */
public class NumericUtils {

  private static final int TWO = 2;
  private static final int DEFAULT_SCALE_BIG_DECIMAL = 2;

  private NumericUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Compares the two BigDecimals parameters regardless of their scale.
   *
   * @param bdOne BigDecimal value1
   * @param bdTwo BigDecimal value2
   * @return boolean
   */
  public static boolean areBigDecimalsEqual(final BigDecimal bdOne, final BigDecimal bdTwo) {
    boolean result;

    // Two nulls count as equal and a single null as unequal, so the later branches never see null.
    if (ObjectUtils.allAreNull(bdOne, bdTwo)) {
      result = true;
    } else if (ObjectUtils.atLeastOneIsNull(bdOne, bdTwo)) {
      result = false;
    } else if (bdOne.equals(bdTwo)) {
      result = true;
    } else {
      // BigDecimal.equals also compares scale, so 2.0 and 2.00 reach this branch, where compareTo
      // returns 0.
      result = bdOne.compareTo(bdTwo) == 0;
    }

    return result;
  }

  /**
   * Gives the BigDecimal object corresponding to the Double one.
   *
   * @param value Double value
   * @return BigDecimal
   */
  public static BigDecimal getBigDecimal(final Double value) {
    // valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than the long binary
    // expansion.
    return value != null ? BigDecimal.valueOf(value) : null;
  }

  /**
   * Gives the BigDecimal object corresponding to the Integer one.
   *
   * @param value Integer value
   * @return BigDecimal
   */
  public static BigDecimal getBigDecimal(final Integer value) {
    return value != null ? BigDecimal.valueOf(value) : null;
  }

  /**
   * Gives the BigDecimal object corresponding to the Long one.
   *
   * @param value Long value
   * @return BigDecimal
   */
  public static BigDecimal getBigDecimal(final Long value) {
    return value != null ? BigDecimal.valueOf(value) : null;
  }

  /**
   * Gives the Integer object corresponding to the Long one.
   *
   * @param value Long value
   * @return Integer
   */
  public static Integer getInt(final Long value) {
    // Values outside the int range wrap silently; 4294967297L becomes 1.
    return value != null ? value.intValue() : null;
  }

  /**
   * Gives the Integer object corresponding to the BigDecimal one.
   *
   * @param value BigDecimal value
   * @return Integer
   */
  public static Integer getInt(final BigDecimal value) {
    // Throws ArithmeticException on any fractional part or out-of-range value, e.g. 1.5.
    return value != null ? value.intValueExact() : null;
  }

  /**
   * Gives the Long corresponding to the Integer one.
   *
   * @param value Integer value
   * @return Long value
   */
  public static Long getLong(final Integer value) {
    return value != null ? value.longValue() : null;
  }

  /**
   * Checks if the number is even or not.
   *
   * @param number Integer value
   * @return boolean
   */
  public static boolean isEven(final int number) {
    return number % 2 == 0;
  }

  /**
   * Gives the int value of the given Integer object and ensures that it can no
   * be null.
   *
   * @param objectValue Integer value
   * @return int value
   */
  public static int nonNullValueOf(final Integer objectValue) {
    return objectValue == null ? 0 : objectValue;
  }

  /**
   * Gives the BigDecimal value of the given BigDecimal object and ensures that
   * it can no be null.
   *
   * @param objectValue BigDecimal value
   * @return BigDecimal value
   */
  public static BigDecimal nonNullValueOf(final BigDecimal objectValue) {
    return objectValue == null ? BigDecimal.ZERO : objectValue;
  }

  /**
   * Tests if given object is null or has a null value.
   *
   * @param value Integer value
   * @return boolean
   */
  public static boolean isEmpty(final Integer value) {
    return value == null || value == 0;
  }

  /**
   * Tests if given object is null or has a null value.
   *
   * @param value Long value
   * @return boolean
   */
  public static boolean isEmpty(final Long value) {
    return value == null || value == 0;
  }

  /**
   * Tests if given object is null or has a null value.
   *
   * @param value BigDecimal value
   * @return boolean
   */
  public static boolean isEmpty(final BigDecimal value) {
    // compareTo makes 0.00 and 0 both count as empty.
    return value == null || BigDecimal.ZERO.compareTo(value) == 0;
  }

  /**
   * Set scale for BigDecimal value.
   *
   * @param value BigDecimal value
   * @return scaled BigDecimal value
   */
  public static BigDecimal getScaleBigDecimal(final BigDecimal value) {
    // HALF_UP rounding: 2.345 becomes 2.35; a null value throws NullPointerException.
    return value.setScale(DEFAULT_SCALE_BIG_DECIMAL, RoundingMode.HALF_UP);
  }

  /**
   * Get mean of values provided via List.
   *
   * @param integerValueList List of Integer values
   * @return mean of values provided via List
   */
  public static BigDecimal calculateMean(final List<Integer> integerValueList) {
    BigDecimal valueCount = BigDecimal.valueOf(integerValueList.size());
    BigDecimal sum = BigDecimal.ZERO;

    for (Integer integerValue : integerValueList) {
      sum = sum.add(BigDecimal.valueOf(integerValue));
    }

    // An empty list returns zero instead of dividing by zero; [1, 2, 2] gives 1.666666666666667 at
    // 16 digits.
    return integerValueList.isEmpty()
        ? BigDecimal.ZERO
        : sum.divide(valueCount, MathContext.DECIMAL64);
  }

  /**
   * Get standard deviation of values provided via List.
   *
   * @param integerValueList List of Integer values
   * @param scale the scale
   * @return standard deviation of values provided via List
   */
  public static BigDecimal calculateStandardDeviation(final List<Integer> integerValueList, final int scale) {
    BigDecimal value = BigDecimal.ZERO;
    BigDecimal valueCount = BigDecimal.valueOf(integerValueList.size());
    BigDecimal mean = NumericUtils.calculateMean(integerValueList);

    for (Integer integerValue : integerValueList) {
      BigDecimal valueMinusMean = BigDecimal.valueOf(integerValue).subtract(mean, MathContext.DECIMAL64);
      BigDecimal square = valueMinusMean.pow(TWO, MathContext.DECIMAL64);

      // Divides by n, not n - 1, so this is the population variance; [2, 4] gives mean 3 and
      // variance 1.
      value = value.add(square.divide(valueCount, MathContext.DECIMAL64), MathContext.DECIMAL64);
    }

    // Lists of zero or one value return zero without taking the root.
    return integerValueList.size() > 1 ? bigDecimalSquareRoot(value, scale) : BigDecimal.ZERO;
  }

  /**
   * Get square root of value provided as BigDecimal.
   *
   * @param value the value
   * @param scale the scale
   * @return square root of value provided as BigDecimal
   */
  public static BigDecimal bigDecimalSquareRoot(final BigDecimal value, final int scale) {
    // checking arguments
    if (value.signum() < 0) {
      throw new IllegalArgumentException("x < 0");
    }

    // Shifting by twice the scale lets the integer root carry scale decimals: value 2 at scale 2
    // gives n = 20000.
    BigInteger n = value.movePointRight(scale << 1).toBigInteger();

    // a zero value would divide by zero in the Newton iteration
    if (n.signum() == 0) {
      // Values below 10^(-2 * scale) also truncate to zero here; the result keeps the scale, e.g.
      // 0.00.
      return new BigDecimal(BigInteger.ZERO, scale);
    }

    // Half the bit length gives a starting guess near the root: 20000 has 15 bits, so the guess is
    // 20000 >> 8 = 78.
    int bits = (n.bitLength() + 1) >> 1;
    // initial value, then one Newton step so the guess is not below the integer root
    BigInteger ix = n.shiftRight(bits).max(BigInteger.ONE);
    ix = ix.add(n.divide(ix)).shiftRight(1);
    BigInteger ixPrev;

    // Newton iteration on integers until the value no longer decreases
    do {
      ixPrev = ix;
      ix = ix.add(n.divide(ix)).shiftRight(1);
      Thread.yield();
    } while (ix.compareTo(ixPrev) < 0);

    // For n = 20000 the guesses go 78, 167, 143, 141, giving 1.41.
    return new BigDecimal(ixPrev, scale);
  }

  /**
   * Checks that the string only contains valid double characters.
   *
   * @param text : given string
   * @return boolean
   */
  public static boolean isValidDouble(final String text) {
    if (text == null || text.isBlank()) {
      return false;
    }

    // Accepts digits with at most one dot or comma followed by digits; signs, exponents, "1." and
    // ".5" are rejected.
    return text.matches("^\\d+([.,]\\d+)?$");
  }
}
