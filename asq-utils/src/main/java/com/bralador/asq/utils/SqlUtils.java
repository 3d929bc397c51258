package com.bralador.asq.utils;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Static utility methods related to Sql use. Cannot be instantiated, but used
 * accross the application to read nullable values from result sets.
 *
 */
public class SqlUtils {

  private SqlUtils() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * Get {@link Integer} value from DB and map it to nullable Integer.
   *
   * @param rs SQL ResultSet
   * @param columnName column name
   * @return {@link Integer} or null
   * @throws SQLException the sql exception
   */
  public static Integer getInt(final ResultSet rs, final String columnName) throws SQLException {
    // getInt returns 0 for SQL NULL, so both NULL and a stored 0 come back as null.
    Integer val = rs.getInt(columnName);
    if (val == 0) {
      val = null;
    }
    return val;
  }

  /**
   * Get {@link Long} value from DB and map it to nullable Long.
   *
   * @param rs SQL ResultSet
   * @param columnName column name
   * @return {@link Long} or null
   * @throws SQLException the sql exception
   */
  public static Long getLong(final ResultSet rs, final String columnName) throws SQLException {
    // Same mapping as getInt: NULL and a stored 0 both become null.
    Long val = rs.getLong(columnName);
    if (val == 0) {
      val = null;
    }
    return val;
  }

  /**
   * Indicate if the id value is valid or not.
   *
   * @param id Integer value
   * @return boolean
   */
  public static boolean isValidId(final Integer id) {
    // Zero and negative values are invalid, as is null.
    return id != null && id > 0;
  }

  /**
   * Get {@link LocalDate} value from DB and map it to nullable LocalDate.
   *
   * @param rs SQL ResultSet
   * @param columnName column name
   * @return {@link LocalDate} or null
   * @throws SQLException the sql exception
   */
  public static LocalDate getLocalDate(final ResultSet rs, final String columnName) throws SQLException {
    // getDate and getTimestamp already return null for SQL NULL, so no wasNull check is needed.
    Date date = rs.getDate(columnName);
    return date != null ? date.toLocalDate() : null;
  }

  /**
   * Get {@link LocalDateTime} value from DB and map it to nullable LocalDateTime.
   *
   * @param rs SQL ResultSet
   * @param columnName column name
   * @return {@link LocalDateTime} or null
   * @throws SQLException the sql exception
   */
  public static LocalDateTime getLocalDateTime(final ResultSet rs, final String columnName) throws SQLException {
    Timestamp date = rs.getTimestamp(columnName);
    return date != null ? date.toLocalDateTime() : null;
  }

  /**
   * Get {@link Boolean} value from DB and map it to nullable Boolean..
   *
   * @param rs SQL ResultSet
   * @param columnName column name
   * @return {@link Boolean}
   * @throws SQLException the sql exception
   */
  public static Boolean getBoolean(final ResultSet rs, final String columnName) throws SQLException {
    // getObject keeps SQL NULL as null, whereas getBoolean would report it as false.
    return rs.getObject(columnName, Boolean.class);
  }

}
