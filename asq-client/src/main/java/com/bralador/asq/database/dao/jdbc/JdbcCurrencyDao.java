/*
 * Stores and reads Currency rows in the currencies table through JdbcTemplate, using positional
 * parameters and CurrencyMapper for reads. Unlike the country lookups, findById turns every
 * data-access failure into null and logs it at debug level, so a database error looks the same to
 * callers as an id that does not exist.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.CurrencyDao;
import com.bralador.asq.database.dao.jdbc.mappers.CurrencyMapper;
import com.bralador.asq.database.entities.Currency;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("currencyDao")
public class JdbcCurrencyDao implements CurrencyDao {

  /**
   * currency_id is bound from the record, so the caller chooses the key.
   */
  private static final String INSERT_SQL =
      "INSERT INTO currencies (currency_id, translation_key_id, currency_symbol, " +
          "iso_code, iso_code_alpha) VALUES (?, ?, ?, ?, ?)";

  private static final String UPDATE_SQL =
      "UPDATE currencies SET translation_key_id = ?, currency_symbol = ?, " +
          "iso_code = ?, iso_code_alpha = ? WHERE currency_id = ?";

  private static final String SELECT_ALL_RECORDS_SQL =
      "SELECT * FROM currencies ORDER BY currency_id";

  private static final String SELECT_BY_ID_SQL =
      "SELECT * FROM currencies WHERE currency_id = ?";

  @Autowired
  private JdbcTemplate jdbcTemplate;

  @Override
  public Long insert(final Currency record) {
    final Object[] objects = new Object[]{
        record.getCurrencyId(),
        record.getTranslationKeyId(),
        record.getCurrencySymbol(),
        record.getIsoCode(),
        record.getIsoCodeAlpha()
    };
    jdbcTemplate.update(INSERT_SQL, objects);
    // Returns the caller-supplied id; the inserted-row count is ignored.
    return record.getCurrencyId();
  }

  @Override
  public int update(final Currency record) {
    // Returns the affected-row count, which is 0 when the id is unknown. The id is passed last to
    // match the WHERE placeholder.
    return jdbcTemplate.update(UPDATE_SQL,
        record.getTranslationKeyId(),
        record.getCurrencySymbol(),
        record.getIsoCode(),
        record.getIsoCodeAlpha(),
        record.getCurrencyId()
    );
  }

  @Override
  public List<Currency> getAllRecords() {
    return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new CurrencyMapper());
  }

  @Override
  public Currency findById(final Long id) {
    try {
      return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new CurrencyMapper(), id);
    } catch (DataAccessException e) {
      // SLF4J fills the one placeholder with id and treats the trailing exception as the
      // throwable, so the stack trace is logged.
      log.debug("Failed to fetch Currency with ID: {}", id, e);
      return null;
    }
  }
}
