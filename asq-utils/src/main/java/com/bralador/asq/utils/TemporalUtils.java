package com.bralador.asq.utils;

import static java.time.Month.DECEMBER;
import static java.time.Month.JANUARY;
import static java.time.temporal.ChronoUnit.DAYS;
import static java.time.temporal.ChronoUnit.HOURS;
import static java.time.temporal.ChronoUnit.MONTHS;
import static java.time.temporal.ChronoUnit.WEEKS;
import static java.time.temporal.TemporalAdjusters.lastDayOfMonth;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Collection of utility methods to manage date/time variable. It is a stateless helper.
 */
public class TemporalUtils {

  private static final String DATE_FORMAT_SEPARATOR = "-";
  private static final int DATE_LONG_FORMAT_PARTS = 3;
  private static final int DATE_LONG_FORMAT_YEAR_INDEX = 0;
  private static final int DATE_LONG_FORMAT_MONTH_INDEX = 1;

  /**
   * Throwing here also blocks instantiation through reflection, not only through a direct call.
   */
  private TemporalUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Null-safe deep copy of a date. In case of {@code null} parameter as input {@code dateToCopy},
   * result is {@code null}. Deep copy is done by creating new instance with same time.
   */
  public static Date safeCopyOfDate(Date dateToCopy) {
    return dateToCopy == null ? null : new Date(dateToCopy.getTime());
  }


  /**
   * <p>Adjusts a date to the given day of its month. If the month is not longer than the given
   * day, the date is moved to the last day of the month.
   *
   */
  public static LocalDate adjustDateWithDayOfMonth(LocalDate dateToAdjust, int dayOfMonth) {
    LocalDate result;
    // Using ">" sends a dayOfMonth equal to the month length to the last day too, which gives the
    // same date. For example, day 31 in April 2024 gives 2024-04-30. A dayOfMonth below 1 makes
    // withDayOfMonth throw DateTimeException.
    if (dateToAdjust.lengthOfMonth() > dayOfMonth) {
      result = dateToAdjust.withDayOfMonth(dayOfMonth);
    } else {
      result = dateToAdjust.with(lastDayOfMonth());
    }
    return result;
  }

  /**
   * Adjust a date with the year from another date
   */
  public static LocalDate adjustLocalDateWithYearFrom(LocalDate adjustableDate,
      LocalDate adjustmentDate, boolean incrementYear) {
    int year = incrementYear ? adjustmentDate.getYear() + 1 : adjustmentDate.getYear();
    // withYear moves Feb 29 to Feb 28 when the target year is not a leap year.
    return adjustableDate.withYear(year);
  }

  /**
   * Converts a LocalDate to java.util.Date equivalent in system default timezone with time at
   * midnight.
   */
  public static Date asDate(LocalDate localDate) {
    if (localDate != null) {
      // If midnight does not exist in the default zone because of a daylight-saving gap, atZone
      // moves it forward to the first valid time.
      return Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
    }
    return null;
  }

  /**
   * Converts a LocalDateTime to java.util.Date equivalent in system default timezone.
   */
  public static Date asDate(LocalDateTime localDateTime) {
    if (localDateTime != null) {
      return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
    return null;
  }

  /**
   * Converts a java.util.Date to LocalDate equivalent in system default timezone.
   */
  public static LocalDate asLocalDate(Date date) {
    if (date != null) {
      return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
    return null;
  }

  /**
   * Converts a java.util.Date to LocalDateTime equivalent in system default timezone.
   */
  public static LocalDateTime asLocalDateTime(Date date) {
    if (date != null) {
      return Instant.ofEpochMilli(date.getTime())
          .atZone(ZoneId.systemDefault()).toLocalDateTime();
    }
    return null;
  }

  /**
   * <p>Determines how many days are between two LocalDates</p>
   *
   * @param startDateInc the inclusive start date
   *
   * @param endDate the end date
   *
   * @param excludeEndDate true if the end date should not be counted
   */
  public static int daysBetween(LocalDate startDateInc, LocalDate endDate, boolean excludeEndDate) {
    int result = 0;
    if (startDateInc != null && endDate != null) {
      if (excludeEndDate) {
        // With excludeEndDate, 2024-01-01 to 2024-01-01 gives 0 days. Without it, the same dates
        // give 1, because the end date is counted.
        result = Math.toIntExact(DAYS.between(startDateInc, endDate));
      } else {
        result = Math.toIntExact(DAYS.between(startDateInc, endDate.plusDays(1L)));
      }
    }
    return result;
  }

  /**
   * Calculates the days between 2 dates
   */
  public static int daysBetween(LocalDate startDate, LocalDate endDate) {
    return daysBetween(startDate, endDate, false);
  }


  /**
   * Calculates the days between 2 date-times
   */
  public static int daysBetween(LocalDateTime startDate, LocalDateTime endDate) {
    int result = 0;
    if (startDate != null && endDate != null) {
      // Counts only whole 24-hour days, so 2024-01-01T10:00 to 2024-01-02T09:00 gives 0.
      result = Math.toIntExact(DAYS.between(startDate, endDate));
    }
    return result;
  }

  /**
   * Calculates the hours between 2 dates
   */
  public static int hoursBetween(LocalDate startDate, LocalDate endDate) {
    int result = 0;
    if (startDate != null && endDate != null) {
      // Both dates count in full, so a single day gives 24 hours. LocalDateTime has no zone, so
      // daylight-saving changes never alter the count.
      result = Math
          .toIntExact(HOURS.between(startDate.atStartOfDay(), endDate.plusDays(1L).atStartOfDay()));
    }
    return result;
  }


  /**
   * Checks whether one date is contained between two other dates.
   */
  public static boolean isBetweenDates(LocalDate date, LocalDate dateFrom, LocalDate dateTo,
      boolean includeFrom, boolean includeTo) {
    // All three dates must be non-null. When dateFrom is after dateTo, only the inclusive equality
    // checks can return true.
    boolean result = date.isAfter(dateFrom) && date.isBefore(dateTo);
    if (includeFrom) {
      result = result || date.isEqual(dateFrom);
    }
    if (includeTo) {
      result = result || date.isEqual(dateTo);
    }
    return result;
  }

  /**
   * Checks whether one date is contained between two other dates.
   */
  public static boolean isBetweenDates(LocalDateTime date, LocalDateTime dateFrom,
      LocalDateTime dateTo, boolean includeFrom, boolean includeTo) {

    boolean result = date.isAfter(dateFrom) && date.isBefore(dateTo);
    if (includeFrom) {
      result = result || date.isEqual(dateFrom);
    }
    if (includeTo) {
      result = result || date.isEqual(dateTo);
    }
    return result;
  }

  /**
   * Checks the month value of parameter to see if it is in range of java.time.Month values. For
   * instance value must be positive and not more than 12
   */
  public static boolean isMonth(Integer value) {
    if (value != null && value.intValue() >= JANUARY.getValue()
        && value.intValue() <= DECEMBER.getValue()) {
      return true;
    }
    return false;
  }

  /**
   * Get latest, i.e. "greatest", date among provided dates. It returns null if no date is in input
   * parameter.
   */
  public static LocalDate latestDate(LocalDate... dates) {
    LocalDate latestDate = null;
    if (dates.length > 0) {
      for (LocalDate ld : dates) {
        if (latestDate == null || ld.isAfter(latestDate)) {
          latestDate = ld;
        }
      }
    }
    return latestDate;
  }

  /**
   * Calculates the number of months between two dates.
   */
  public static int monthsBetween(LocalDate startDate, LocalDate endDate) {
    int result = 0;
    if (startDate != null && endDate != null) {
      // The end date is inclusive. For example, 2024-01-15 to 2024-02-14 gives 1 month.
      result = Math.toIntExact(MONTHS.between(startDate, endDate.plusDays(1L)));
    }
    return result;
  }

  /**
   * Calculates the number of months between two dates. Optionally round up the number of months.
   */
  public static int monthsBetween(LocalDate startDateInc, LocalDate endDate,
      boolean roundUp) {
    int result = 0;

    if (startDateInc == null || endDate == null) {
      return result;
    }

    if (roundUp) {
      LocalDate endDatePlusOneDay = endDate.plusDays(1L);
      // For example, 2024-01-15 to 2024-02-20 has an exclusive end of 02-21. That gives 1 full
      // month ending at 02-15, and the 6 days left over round the result up to 2.
      long exactMonthsBetween = MONTHS.between(startDateInc, endDatePlusOneDay);
      LocalDate startDatePlusMonths = startDateInc.plusMonths(exactMonthsBetween);
      long daysBetween = DAYS.between(startDatePlusMonths, endDatePlusOneDay);

      // round up if needed
      result = Math.toIntExact(exactMonthsBetween) + (daysBetween > 0 ? 1 : 0);
    } else {
      result = monthsBetween(startDateInc, endDate);
    }

    return result;
  }

  /**
   * Calculates the number of weeks between two dates.
   */
  public static int weeksBetween(LocalDate startDate, LocalDate endDate) {
    int result = 0;
    if (startDate != null && endDate != null) {
      // The end date is inclusive. For example, 2024-01-01 to 2024-01-07 gives 1 week.
      result = Math.toIntExact(WEEKS.between(startDate, endDate.plusDays(1L)));
    }
    return result;
  }

  /**
   * Calculates the number of weeks between two dates. Optionally round up the number of weeks.
   */
  public static int weeksBetween(LocalDate startDate, LocalDate endDate, boolean roundUp) {
    int result = 0;

    if (startDate == null || endDate == null) {
      return result;
    }

    if (roundUp) {
      LocalDate endDatePlusOneDay = endDate.plusDays(1L);
      // For example, 2024-01-01 to 2024-01-09 has an exclusive end of 01-10. That gives 1 full
      // week ending at 01-08, and the 2 days left over round the result up to 2.
      long exactWeeksBetween = WEEKS.between(startDate, endDatePlusOneDay);
      LocalDate startDatePlusWeeks = startDate.plusWeeks(exactWeeksBetween);
      long daysBetween = DAYS.between(startDatePlusWeeks, endDatePlusOneDay);

      // round up if needed
      result = Math.toIntExact(exactWeeksBetween) + (daysBetween > 0 ? 1 : 0);
    } else {
      result = weeksBetween(startDate, endDate);
    }

    return result;
  }

  /**
   * Null-safe deep copy of a timestamp.
   */
  public static Timestamp safeCopyOfTimestamp(Timestamp source) {
    return safeCopyOfTimestamp(source, false);
  }

  /**
   * Null-safe deep copy of a timestamp. In case of {@code null} parameter as input {@code source}
   * and {@code defaultToNow} is set to false, result is {@code null}. Deep copy is done by creating
   * new instance with same time. When {@code null} parameter as input {@code source} and {@code
   * defaultToNow} is set to true, result is a timestamp of the current system time.
   *
   * @see #utcNow()
   */
  public static Timestamp safeCopyOfTimestamp(Timestamp source, boolean defaultToNow) {
    Timestamp defaultTimestamp = null;
    if (defaultToNow) {
      // The current time is read even when source is non-null. It keeps milliseconds and is not
      // truncated to seconds.
      defaultTimestamp = new Timestamp(System.currentTimeMillis());
    }
    // A new instance keeps later changes to source from reaching the copy.
    return source == null ? defaultTimestamp : new Timestamp(source.getTime());
  }

  /**
   * Null-safe conversion from java.util.Date to java.sql.Timestamp. In case of {@code null}
   * parameter as input {@code date}, it return a {@code null} object.
   */
  public static Timestamp dateToTimestamp(Date date) {
    return date == null ? null : new Timestamp(date.getTime());
  }

  /**
   * Get a timestamp in UTC timezone. Timestamp is truncated to seconds. For example,
   * different executions of
   *
   * <pre>
   *     TemporalUtils.utcNow();
   * </pre>
   *
   * return values like:
   *
   * <pre>
   *     2020-12-01 12:30:00.0
   *     2020-12-01 12:30:00.0
   * </pre>
   *
   */
  public static Timestamp utcNow() {
    final LocalDateTime local =
        ZonedDateTime.now(ZoneId.of("GMT")).toLocalDateTime().withNano(0);
    return Timestamp.valueOf(local);
  }

  /**
   * Convert date in long format {@code yyyy-MM-dd} to short {@code MM-yyyy}. Otherwise returns date
   * unchanged.
   */
  public static String longToShortDate(String date) {
    String shortDate = date;
    if (date != null) {
      // For example, "2024-03-15" becomes "03-2024". Input such as "2024-03" splits into 2 parts
      // and is returned unchanged. The parts are not checked to be numeric.
      String[] dateParts = date.split(DATE_FORMAT_SEPARATOR);
      if (dateParts.length == DATE_LONG_FORMAT_PARTS) {
        shortDate = dateParts[DATE_LONG_FORMAT_MONTH_INDEX]
            + DATE_FORMAT_SEPARATOR + dateParts[DATE_LONG_FORMAT_YEAR_INDEX];
      }
    }
    return shortDate;
  }

  /**
   * Returns primitive boolean value for a Boolean object. If Boolean parameter has null value,
   * result is {@code false}.
   */
  public static boolean nullSafetyBoolean(Boolean source) {
    // Unboxing here cannot throw, because null is handled first.
    return source == null ? false : source;
  }

  /**
   * The interval is force requested when exactly one of the two flags is set.
   */
  public static boolean isForceRequestedInterval(boolean maxIntervalOverridden,
      boolean intervalOverridden) {
    // This is an exclusive or: true only when the two flags differ.
    return maxIntervalOverridden && !intervalOverridden
        || !maxIntervalOverridden && intervalOverridden;
  }


}
