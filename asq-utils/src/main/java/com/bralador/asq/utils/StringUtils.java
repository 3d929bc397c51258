package com.bralador.asq.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static utility methods related to Strings use. Cannot be instantiated, but
 * used util in all the application every time the use of a method related to
 * String is needed. Avoids code repeating and errors.
 *
 */
public class StringUtils { // NOSONAR "too many methods"

  public static final int FIRST_INDEX = 0;
  public static final String SPACES_VALUE = "  ";

  private static final Logger LOGGER = LoggerFactory.getLogger(StringUtils.class);

  private static final String TRIM_ALL_SPACE_REGEXP = "\\s+";

  private static final String ARTICLE_SUFFIX = "(%s)";
  private static final String CUSTOMER_NAME_FORMAT = "%{0}%";

  private StringUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Converts a byte array to the corresponding String.
   *
   * @param byteArray : array of bytes
   * @return String representation of the byte array
   */
  public static String byteArrayToString(final byte[] byteArray) {
    // UTF-8 is always supported by the JVM, so with a non-null array this overload always returns
    // a String.
    return byteArrayToString(byteArray, "UTF-8");
  }

  /**
   * Converts a byte array to the corresponding String, encoded by given
   * encoding.
   *
   * @param byteArray array of bytes
   * @param encoding supported character encoding
   * @return String representation of the byte array
   */
  public static String byteArrayToString(final byte[] byteArray, final String encoding) {
    String result = null;

    try {
      // A null array gives null; an unknown encoding name is logged and also gives null.
      result = byteArray == null ? null : new String(byteArray, encoding);
    } catch (UnsupportedEncodingException uee) {
      LOGGER.error("Usupported encoding encountered when converting array of bytes to String", uee);
    }

    return result;
  }

  /**
   * Format string. Handle Exception.
   *
   * @param format the format of the string
   * @param args the args (for parameters)
   * @return the formatted string
   */
  public static String formatString(final String format, Object... args) {

    try {

      // Any formatting failure, such as %d with a String argument, falls through to return the
      // pattern unformatted.
      return String.format(format, args);

    } catch (Exception ex) { // NOSONAR utils class

      final var errorMessage = ex.getMessage().replace("\"", "").replace("'", "");

      LOGGER.warn("Invalid format in translation {}, Exception details: {}", format, errorMessage);
      LOGGER.debug(ex.getMessage(), ex);
    }

    return format;
  }

  public static String convertDate(final Date date, final String dateFormat) {
    if (date != null) {
      // A new formatter per call, since SimpleDateFormat is not thread-safe; a null date returns
      // null.
      return new SimpleDateFormat(dateFormat).format(date);
    }
    return null;
  }

  public static String convertLocalDate(final LocalDate date, final String dateFormat) {
    if (date != null) {
      // An invalid pattern throws IllegalArgumentException here rather than returning null.
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
      return date.format(formatter);
    }
    return null;
  }

  /**
   * Converts a integer to a String.
   *
   * @param val Integer value
   * @return String of number
   */
  public static String convertInteger(final Integer val) {
    if (val != null) {
      return val.toString();
    }
    return null;

  }

  public static String convertLong(final Long val) {
    return val != null ? val.toString() : null;
  }

  /**
   * Converts a BigDecimal to a String.
   *
   * @param b BigDecimal value
   * @return String of number
   */
  public static String convertBigDecimal(final BigDecimal b) {
    // Formatter rounds BigDecimal HALF_UP with no decimals, so 2.5 gives "3"; digits follow the
    // default locale.
    return b != null ? String.format(Locale.getDefault(), "%.0f", b) : null;
  }

  /**
   * Converts a BigDecimal to a String with the given number of precision digits.
   *
   * @param b BigDecimal value
   * @param precision the precision
   * @return String of number, removing the ending point (or coma)
   */
  public static String convertBigDecimal(final BigDecimal b, final int precision) {
    if (b != null) {
      StringBuilder formatStr = new StringBuilder(8);
      formatStr.append("%.").append(precision).append('f'); // e.g. %.3f

      // Only an all-zero fraction is stripped: 2 at precision 2 gives "2.00" then "2", while 2.50
      // stays "2.50". The comma pattern covers comma-decimal locales.
      return String.format(Locale.getDefault(), formatStr.toString(), b)
          .replaceAll("\\,0*$", "").replaceAll("\\.0*$", "");
    }
    return null;
  }

  /**
   * Converts a Double to a String incl. decimal position.
   *
   * @param b Double value
   * @return String of number incl. decimal position
   */
  public static String convertDouble(final Double b) {
    if (b != null) {
      // Plain %f always prints six decimals: 1.5 gives "1.500000".
      return String.format(Locale.getDefault(), "%f", b);
    }
    return null;

  }

  /**
   * Converts a double to a String without decimal point.
   *
   * @param b the double to transform
   * @return String of number without point
   */
  public static String convertDoubleWithoutPoint(final Double b) {
    if (b != null) {
      return String.format(Locale.getDefault(), "%.0f", b);
    }
    return null;

  }

  /**
   * Gives the Integer corresponding to the String parameter, cleaning its spaces
   * (preventing from converting exception).
   *
   * @param s String number
   * @return Integer
   */
  public static Integer parseInteger(final String s) {
    try {
      if (s == null || s.isEmpty()) {
        LOGGER.info("Argument was null.");
        return null;
      }
      // Surrounding whitespace is trimmed, so " 42 " parses; a blank string, text or a value
      // beyond the int range is logged and returns null.
      return Integer.valueOf(s.trim());
    } catch (NumberFormatException ex) {
      LOGGER.warn("Exception in parseInteger " + ex.getMessage(), ex);
      return null;
    }
  }

  /**
   * Gives the Long corresponding to the String parameter, cleaning its spaces
   * (preventing from converting exception).
   *
   * @param s String number
   * @return Long
   */
  public static Long parseLong(String s) {
    try {
      if (s == null || s.isEmpty()) {
        LOGGER.info("Argument was null.");
        return null;
      }
      // As above for long: " 42 " parses, while text or overflow is logged and returns null.
      return Long.valueOf(s.trim());
    } catch (NumberFormatException ex) {
      LOGGER.error("Exception in parseInteger " + ex.getMessage());
      return null;
    }
  }

  /**
   * Gives the BigDecimal corresponding to the String number parameter, cleaning
   * its spaces and correcting coma value (preventing from converting
   * exception).
   *
   * @param s String number
   * @return BigDecimal value
   */
  public static BigDecimal parseBigDecimal(final String s) {
    try {
      if (s == null || s.isEmpty()) {
        return null;
      }
      // Commas become dots, so "1,5" parses as 1.5 but "1,234.5" turns into "1.234.5" and returns
      // null.
      return new BigDecimal(s.trim().replace(",", "."));
    } catch (NumberFormatException ex) {
      LOGGER.warn("Exception in parseBigDecimal " + ex.getMessage(), ex);
    }
    return null;
  }

  /**
   * Trims whitespaces from the left and right of the String.
   *
   * @param trimmable String to trim
   * @return the trimmed string
   */
  public static String trim(final String trimmable) {
    return StringUtils.isEmpty(trimmable) ? trimmable : trimmable.trim();
  }

  /**
   * Removes all whitespaces from the String.
   *
   * @param value String to trim
   * @return the all trimmed string
   */
  public static String trimAllSpace(final String value) {
    // Also removes inner whitespace, e.g. "a b\tc" becomes "abc"; a null value throws
    // NullPointerException.
    return value.replaceAll(TRIM_ALL_SPACE_REGEXP, "");
  }

  /**
   * Converts the String to Upper Case if it is not empty.
   *
   * @param string String to convert
   * @return the upper case string
   */
  public static String toUpperCase(final String string) {
    return StringUtils.isEmpty(string) ? string : string.toUpperCase();
  }

  /**
   * Converts the String to Lower Case if it is not empty.
   *
   * @param string String to convert
   * @return the lower case string
   */
  public static String toLowerCase(final String string) {
    return StringUtils.isEmpty(string) ? string : string.toLowerCase();
  }

  /**
   * Capitalize only the first letter of a string.
   *
   * @param string String to capitalize
   * @return the capitalized string
   */
  public static String capitalizeFirstLetter(final String string) {
    // Only the first character changes: "abc" gives "Abc", "aBC" gives "ABC".
    return StringUtils.isEmpty(string) ? string : toUpperCase(string.substring(0, 1)) + string.substring(1);
  }

  /**
   * Escapes a character (using double of it) in the String for use in an SQL
   * statement. Beware !! This does not confer security for not vulnerable to sql
   * injection.
   *
   * @param string String to escape
   * @param escape Character to escape
   * @return escaped string
   */
  public static String sqlEscape(final String string, final char escape) {
    // Each escape character is doubled, e.g. with ' the text O'Neil becomes O''Neil.
    return StringUtils.isEmpty(string) ? string
        : string.replace(String.valueOf(escape), String.valueOf(escape) + String.valueOf(escape));
  }

  // *****************************************
  // **************** Date Parse ****************
  // *****************************************

  /**
   * Parses a String to a LocalDate.
   *
   * @param s the string to parse
   * @param dateFormat the date format
   * @return the parsed LocalDate or null if error
   */

  public static LocalDate parseLocalDate(final String s, String dateFormat) {
    // An invalid pattern throws here; only parse failures of the text become null.
    final var formatter = DateTimeFormatter.ofPattern(dateFormat);
    return parseLocalDate(s, formatter);
  }

  /**
   * Parses a String to a LocalDate.
   *
   * @param s the string to parse
   * @param formatter the date formatter
   * @return the parsed LocalDate or null if error
   */
  public static LocalDate parseLocalDate(final String s, DateTimeFormatter formatter) {

    if (s == null || s.isEmpty()) {
      return null;
    }

    LocalDate res;
    try {
      // A string that does not match the formatter is logged and returns null instead of throwing.
      res = LocalDate.parse(s, formatter);
    } catch (DateTimeParseException ex) {
      LOGGER.warn("Parsing error " + ex.getMessage(), ex);
      res = null;
    }
    return res;
  }

  /**
   * Indicate if the String string is empty.
   *
   * @param string String to test
   * @return boolean
   */
  public static boolean isEmpty(final String string) {
    return string == null || string.isEmpty();
  }

  /**
   * Replace all the characters which aren't in the whitelist with "_" (underscore).
   * The whitelist contains the minus sign, the underscore, the period, the ASCII letters and digits 0 to 9
   *
   * @param fileName String
   * @return String the filename with the special characters replaces by _ (underscore)
   */
  public static String formatFileName(final String fileName) {

    if (isEmpty(fileName)) {
      return fileName;
    }

    // Anything outside the whitelist, including spaces and accented letters, becomes one
    // underscore each: "my file(1).pdf" gives "my_file_1_.pdf".
    return fileName.replaceAll("[^-_.A-Za-z0-9]", "_");
  }

  /**
   * Converts a BigDecimal to the currency format.
   *
   * @param b BigDecimal value
   * @param precision the precision
   * @return String of currency
   */
  public static String convertCurrencyToReport(final BigDecimal b, final int precision) {
    if (b != null) {
      String pattern;
      // Only precision 5 gets its own pattern; every other value falls back to two decimals.
      if (precision == 5) {
        pattern = "###,##0.00000";
      } else {
        pattern = "###,##0.00";
      }

      // DecimalFormat rounds HALF_EVEN by default, so 0.125 gives 0.12 while 0.135 gives 0.14.
      NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
      if (formatter instanceof DecimalFormat) {
        DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(Locale.getDefault());
        // A space replaces the locale's grouping separator while its decimal separator is kept,
        // e.g. 1234567.8 gives "1 234 567.80" in an English locale.
        unusualSymbols.setGroupingSeparator(' ');
        ((DecimalFormat) formatter).setDecimalFormatSymbols(unusualSymbols);
        ((DecimalFormat) formatter).applyPattern(pattern);
      }

      return formatter.format(b);
    }
    // A null amount gives an empty string here, whereas convertCurrency returns null.
    return "";
  }

  /**
   * Converts a BigDecimal to the currency format with default scale (2).
   *
   * @param b BigDecimal value
   * @return String of currency
   */

  public static String convertCurrencyToReport(final BigDecimal b) {
    return convertCurrencyToReport(b, 2);

  }

  /**
   * Converts a BigDecimal to a String without decimal digits.
   *
   * @param b BigDecimal value
   * @return String of number
   */
  public static String convertBigDecimalToReport(final BigDecimal b) {
    final String convertedValue = convertBigDecimal(b);
    // Null input gives "" instead of null.
    return convertedValue == null ? "" : convertedValue;
  }

  /**
   * Converts a BigDecimal to a String.
   *
   * @param b BigDecimal value
   * @param precision the precision
   * @return String of number
   */
  public static String convertBigDecimalToReport(final BigDecimal b, final int precision) {
    final String convertedValue = convertBigDecimal(b, precision);
    return convertedValue == null ? "" : convertedValue;
  }

  /**
   * Converts a BigDecimal to the currency format.
   *
   * @param b BigDecimal value
   * @return String of currency
   */
  public static String convertCurrency(final BigDecimal b) {
    if (b != null) {
      // Same formatting as convertCurrencyToReport at two decimals, except that null returns null.
      NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
      if (formatter instanceof DecimalFormat) {
        DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(Locale.getDefault());
        unusualSymbols.setGroupingSeparator(' ');
        ((DecimalFormat) formatter).setDecimalFormatSymbols(unusualSymbols);
        ((DecimalFormat) formatter).applyPattern("###,##0.00");
      }

      return formatter.format(b);
    }
    return null;
  }

  /**
   * Gets the potential additional article including the article suffix.
   *
   * @param article the article
   * @param suffixValue the suffix value of article
   *
   * @return the potential additional article to previous one, including the
   *         article value
   */
  public static String getAdditionalArticleWithSuffix(final String article, final String suffixValue) {
    final var articleSuffix = StringUtils.formatString(ARTICLE_SUFFIX, suffixValue);
    // Two spaces separate the parts: "A1" with suffix "X" gives "A1  (X)".
    return article + SPACES_VALUE + articleSuffix;
  }

  /**
   * Gets the potential additional article without suffix.
   *
   * @param articleNumber, the article number
   * @param suffixValue (of article)
   * @return the potential additional article except the previous one
   */
  public static String getAdditionalArticle(final String articleNumber, final String suffixValue) {
    final var articleSuffix = StringUtils.formatString(ARTICLE_SUFFIX, suffixValue);

    // lastIndexOf finds the final "(suffix)"; the text before it, trimmed, is returned, so "A1
    // (X)" gives "A1".
    final int index = articleNumber.lastIndexOf(articleSuffix);

    // A suffix at position 0 or not found at all gives "".
    if (index > 0) {
      return articleNumber.substring(0, index).trim();
    }

    return "";
  }

  public static String getFilterCustomerNameKey(final String filterCustomerName) {
    // Lower-cases and wraps the name in percent signs, "Smith" giving "%smith%"; a null name
    // throws NullPointerException.
    return MessageFormat.format(CUSTOMER_NAME_FORMAT, filterCustomerName.toLowerCase());
  }

  /**
   * Formats a string for CSV export.
   * If the string isn't empty:
   * - add a backslash before each quote marks in the string
   * - put the string value inside quotes marks
   *
   *
   * @param string the string to format
   * @return String the formatted string
   */
  public static String formatForExport(final String string) {

    if (isEmpty(string)) {
      return string;
    }

    // Quotes are backslash-escaped rather than doubled: a"b becomes "a\"b".
    final String escaped = string.replace("\"", "\\\"");

    return "\"" + escaped + "\"";
  }
}
