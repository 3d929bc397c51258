/*
 * Reads and writes rows of ASQ_COUNTRY_PRICES as Price objects through a Spring JdbcTemplate.
 * insert writes every column, including the id, from the record. update rewrites the price fields
 * of the row with the record's id, and the lookups turn rows into Price objects with
 * CountryPriceMapper. deleteAllRecords empties the whole table.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.CountryPriceDao;
import com.bralador.asq.database.dao.jdbc.mappers.CountryPriceMapper;
import com.bralador.asq.database.entities.Price;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class JdbcCountryPriceDao implements CountryPriceDao {


  /**
   * The column order here must match the array built in insert. No key is generated, so the id has
   * to be set on the record before insert is called.
   */
  private static final String INSERT_SQL =
      "INSERT INTO ASQ_COUNTRY_PRICES (" +
          "id, " +
          "price_entity_id, " +
          "price_entity_type_id, " +
          "price_value, " +
          "price_currency_id, " +
          "price_start_date, " +
          "price_end_date, " +
          "price_version, " +
          "price_status_id, " +
          "price_hidden) " +
          "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * The id is bound last because it fills the WHERE placeholder. The update returns 0 when no row
   * has that id.
   */
  private static final String UPDATE_SQL =
      "UPDATE ASQ_COUNTRY_PRICES SET " +
          "price_value = ?, " +
          "price_currency_id = ?, " +
          "price_start_date = ?, " +
          "price_end_date = ?, " +
          "price_version = ?, " +
          "price_status_id = ?, " +
          "price_hidden = ? " +
          "WHERE id = ?";

  /**
   * There is no ORDER BY, so rows come back in whatever order the database returns them.
   */
  private static final String SELECT_ALL_RECORDS_SQL =
      "SELECT * FROM ASQ_COUNTRY_PRICES";

  private static final String SELECT_BY_ID_SQL =
      "SELECT * FROM ASQ_COUNTRY_PRICES WHERE id = ?";

  private static final String DELETE_ALL_RECORDS_SQL =
      "DELETE FROM ASQ_COUNTRY_PRICES";

  @Autowired
  private JdbcTemplate jdbcTemplate;

  @Override
  public Long insert(final Price record) {
    // The ten values follow the INSERT_SQL column order, one for each placeholder.
    final Object[] objects = new Object[]{
        record.getId(),
        record.getEntityId(),
        record.getEntityTypeId(),
        record.getPriceValue(),
        record.getCurrencyId(),
        record.getStartDate(),
        record.getEndDate(),
        record.getVersion(),
        record.getStatusId(),
        record.isHidden()
    };
    jdbcTemplate.update(INSERT_SQL, objects);
    // The return value is the record's id.
    return record.getId();
  }

  @Override
  public int update(final Price record) {
    // Entity id and entity type are written at insert only and never changed here.
    return jdbcTemplate.update(UPDATE_SQL,
        record.getPriceValue(),
        record.getCurrencyId(),
        record.getStartDate(),
        record.getEndDate(),
        record.getVersion(),
        record.getStatusId(),
        record.isHidden(),
        record.getId()
    );
  }

  @Override
  public List<Price> getAllRecords() {
    return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new CountryPriceMapper());
  }

  @Override
  public Price findById(final Long id) {
    try {
      // Any DataAccessException, whether from no row, several rows or a failed query, is logged at
      // debug level and returned as null.
      return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new CountryPriceMapper(), id);
    } catch (DataAccessException e) {
      log.debug("Failed to fetch Price with ID: {}", id, e);
      return null;
    }
  }

  @Override
  public void deleteAllRecords() {
    // Removes every row in ASQ_COUNTRY_PRICES with no condition.
    jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
  }
}
