/*
 * Converts dates taken from remote models into java.sql.Timestamp for the local database, leaving
 * the work to TemporalUtils.
 */
package com.bralador.asq.utils;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Conversions of the dates that arrive in remote (web service) models into the
 * types the local database uses. Cannot be instantiated.
 */
public class XMLDateUtils {

  private XMLDateUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Null-safe conversion of a remote date to a java.sql.Timestamp with the same
   * instant. A {@code null} date gives {@code null}.
   *
   * @param date date from a remote model
   * @return Timestamp, or null
   */
  public static Timestamp toTimestamp(final Date date) {
    // The conversion is left entirely to TemporalUtils.dateToTimestamp, so any change to that
    // method changes this result as well.
    return TemporalUtils.dateToTimestamp(date);
  }

}
