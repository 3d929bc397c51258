/*
 * Spring JDBC repository that reads and writes dashboard dealer rows. Every read reuses one joined
 * select, narrowed by an appended WHERE clause, and maps rows through DashboardDealerMapper.
 * Inserts draw a missing id from a database sequence via DatabaseDao. Single-row lookups by id or
 * username log and return null when nothing matches or the query fails, while list queries and the
 * delete let exceptions propagate.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.database.dao.DashboardDealerDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.DashboardDealerMapper;
import com.bralador.asq.database.entities.DashboardDealer;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("dashboardDealerDao")
public class JdbcDashboardDealerDao implements DashboardDealerDao {

    /**
     * The LEFT JOINs keep dealers that have no country, currency or customers, so those columns
     * and the three counts come back null for such dealers. The quotation count covers quotations
     * of validated customers only, and the contract count further requires contract_signed.
     */
    private static final String SELECT_ALL_RECORDS_SQL =
            "SELECT " +
            "d.id, d.username, d.first_name, d.last_name, d.email, d.main_phone, d.mobile_phone, d.country_id, d.dashboard_dealer_group_id " +
            ", c.country_code, c.country_full_name, c.translation_key_id, c.country_currency_id, c.enable_device_id, c.cet_import, c.enforce_animal_compatibility " +
            ", c.disable_isai_renewal_until_date, c.enable_isai_renewal_upgrade, c.enable_batch_milking, c.editable_sap_id, c.default_delivery_interval, c.show_traffic_light " +
            ", curr.translation_key_id as currency_translation_key_id, curr.currency_symbol, curr.iso_code as currency_iso_code, curr.iso_code_alpha as currency_iso_code_alpha " +
            ", adc.cnt as customer_count, adq.cnt as quotation_count, adcq.cnt as contract_count " +
            "FROM asq_dashboard_dealers d " +
            "LEFT JOIN COUNTRIES c on c.COUNTRY_ID = d.COUNTRY_ID " +
            "LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id " +
            "LEFT JOIN (select x.DASHBOARD_DEALER_ID, count(*) as cnt from asq_dashboard_customers x GROUP BY x.DASHBOARD_DEALER_ID) adc on adc.DASHBOARD_DEALER_ID = d.ID " +
            "LEFT JOIN (select x1.DASHBOARD_DEALER_ID, count(*) as cnt from asq_dashboard_customers x1 JOIN asq_dashboard_quotations x2 on x2.DASHBOARD_CUSTOMER_ID = x1.ID WHERE x1.validated = true GROUP BY x1.DASHBOARD_DEALER_ID) adq on adq.DASHBOARD_DEALER_ID = d.ID " +
            "LEFT JOIN (select y1.DASHBOARD_DEALER_ID, count(*) as cnt from asq_dashboard_customers y1 JOIN asq_dashboard_quotations y2 on y2.DASHBOARD_CUSTOMER_ID = y1.ID WHERE y1.validated = true AND y2.contract_signed = true GROUP BY y1.DASHBOARD_DEALER_ID) adcq on adcq.DASHBOARD_DEALER_ID = d.ID ";

    private static final String SELECT_BY_ID_SQL = SELECT_ALL_RECORDS_SQL + " WHERE d.id = ?";

    private static final String SELECT_BY_GROUP_ID_SQL = SELECT_ALL_RECORDS_SQL + " WHERE d.dashboard_dealer_group_id = ?";

    /**
     * Only the column is lowercased in SQL, so the bound value must already be lowercase, as
     * getDashboardDealerByUsername ensures.
     */
    private static final String SELECT_BY_USERNAME_SQL = SELECT_ALL_RECORDS_SQL + " WHERE LOWER(d.username) = ?";

    private static final String INSERT_SQL =
            "INSERT INTO asq_dashboard_dealers " +
            "(id, username, first_name, last_name, email, main_phone, mobile_phone, country_id, dashboard_dealer_group_id) VALUES " +
            "(?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String DELETE_ALL_SQL = "DELETE FROM asq_dashboard_dealers";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;


    @Override
    public Long insert(DashboardDealer record) {
        // A preset id is inserted unchanged; otherwise the sequence value is written back into the
        // record, so the caller's object carries the new id after the call.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.DASHBOARD_DEALERS.getSequenceName()));
        }

        // The order must match the column list in INSERT_SQL, since binding is purely positional.
        Object[] objects = new Object[] {
                record.getId(), record.getUsername(), record.getFirstName(), record.getLastName(), record.getEmail(), record.getMainPhone(),
                record.getMobilePhone(), record.getCountryId(), record.getDashboardDealerGroupId()
        };

        jdbcTemplate.update(INSERT_SQL, objects);

        return record.getId();
    }

    @Override
    public int update(DashboardDealer record) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<DashboardDealer> getAllRecords() {
        // An empty table yields an empty list rather than null.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DashboardDealerMapper());
    }

    @Override
    public DashboardDealer findById(Long id) {
        DashboardDealer record = null;
        try {
            // queryForObject throws when the id matches no row, which the first catch turns into a
            // null result.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new DashboardDealerMapper(), id);
        } catch (EmptyResultDataAccessException e) {
            // EmptyResultDataAccessException extends DataAccessException, so it must be caught
            // first to be logged at info rather than error level.
            log.info("No record with id={} found.", id, e);
        } catch (DataAccessException e) {
            log.error(e.getMessage(), e);
        }

        return record;
    }

    @Override
    public List<DashboardDealer> findByDealerGroupId(Long dealerGroupId) {
        return jdbcTemplate.query(SELECT_BY_GROUP_ID_SQL, new DashboardDealerMapper(), dealerGroupId);
    }

    @Override
    public DashboardDealer getDashboardDealerByUsername(String dealerUsername) {
        // Lowercasing follows the session's active locale rather than the JVM default, and a null
        // username throws NullPointerException before any query runs.
        final AsqLocale activeLocale = UserSession.getInstance().getActiveLocale();
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_USERNAME_SQL, new DashboardDealerMapper(), dealerUsername.toLowerCase(activeLocale.toLocale()));

        } catch (EmptyResultDataAccessException e) {
            // The lowercase form is logged because that is the value actually compared against the
            // column.
            log.info("No record with username={} found.", dealerUsername.toLowerCase(activeLocale.toLocale()), e);
        } catch (DataAccessException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void deleteAllRecords() {
        // Removes every dealer row unconditionally, and the per-dealer counts read from the
        // customer and quotation tables are not touched here.
        jdbcTemplate.execute(DELETE_ALL_SQL);
    }
}
