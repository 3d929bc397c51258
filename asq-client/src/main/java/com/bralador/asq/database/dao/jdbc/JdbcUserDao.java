/*
 * Stores and reads rows of the users table through Spring's JdbcTemplate, mapping each selected
 * row to a User with UserMapper and taking new ids from DatabaseDao's users sequence. Passwords
 * pass through CipherHelper before they are written or compared, so authenticate finds a row only
 * when the encrypted form of the given password equals the stored one. The remember-me methods
 * work as a cycle: setRememberMe marks one row, hasRememberMe reads the marked row back, and
 * resetRememberMe clears the mark on every row.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.authentication.AsqException;
import com.bralador.asq.client.authentication.CipherException;
import com.bralador.asq.client.util.CipherHelper;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.UserDao;
import com.bralador.asq.database.dao.jdbc.mappers.UserMapper;
import com.bralador.asq.database.entities.User;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("userDao")
public class JdbcUserDao implements UserDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcUserDao.class);
    
    /**
     * Writes profile fields, password, country, four role flags and the sync date, and leaves the
     * permission columns set by SQL_UPDATE_USER_DATA as they are; the placeholder order must match
     * the array built in update.
     */
    private static final String SQL_UPDATE_USER = "UPDATE users SET first_name= ?, last_name = ?, email = ?, username = ?, password = ?, country_id = ?, local_user = ?, local_admin = ?, liner_guide_user = ?, service_technician = ?, last_sync_date = ? WHERE id = ?";
    /**
     * Writes the permission and role columns plus email; the last placeholder is the row id.
     */
    private static final String SQL_UPDATE_USER_DATA = "UPDATE users SET user_origin = ?, local_prices = ?, local_assortment = ?, local_prices_publish = ?, dashboard_administrator = ?, global_administrator = ?, country_administrator = ?, regional_manager = ?, district_manager = ?, region_list = ?, district_list = ?, local_user = ?, local_admin = ?, local_dealer_user = ?, local_dealer_admin = ?, liner_guide_user = ?, service_technician = ?, dealer_group_admin = ?, email = ? WHERE id = ?";
    /**
     * Every select shares this column list and join chain: the LEFT JOINs keep users that have no
     * dealership, country or currency, with those columns null, and the dealership and currency
     * columns get prefixed aliases so UserMapper can read them apart from the users and countries
     * columns.
     */
    private static final String SELECT_ALL_USERS = "SELECT u.*, c.*, d.ID AS dealership_id, d.COMPANY_SAP_ID AS dealership_company_sap_id, d.COMPANY_NAME AS dealership_company_name, d.COUNTRY_ID AS dealership_country_id,"
        + " curr.TRANSLATION_KEY_ID AS currency_translation_key_id, curr.CURRENCY_SYMBOL AS currency_symbol, curr.ISO_CODE as currency_iso_code, curr.ISO_CODE_ALPHA as currency_iso_code_alpha"
        + " FROM ((users u LEFT JOIN ASQ_DEALERSHIPS d on u.DEALERSHIP_ID = d.ID)"
        + " LEFT JOIN COUNTRIES c on u.COUNTRY_ID = c.COUNTRY_ID) LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id ";
    private static final String SELECT_USER_BY_ID = "SELECT u.*, c.*, d.ID AS dealership_id, d.COMPANY_SAP_ID AS dealership_company_sap_id, d.COMPANY_NAME AS dealership_company_name, d.COUNTRY_ID AS dealership_country_id,"
        + " curr.TRANSLATION_KEY_ID AS currency_translation_key_id, curr.CURRENCY_SYMBOL AS currency_symbol, curr.ISO_CODE as currency_iso_code, curr.ISO_CODE_ALPHA as currency_iso_code_alpha"
        + " FROM ((users u LEFT JOIN ASQ_DEALERSHIPS d on u.DEALERSHIP_ID = d.ID)"
        + " LEFT JOIN COUNTRIES c on u.COUNTRY_ID = c.COUNTRY_ID) LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id WHERE u.id = ?";
    /**
     * Compares against LOWER(username), so the argument must already be lowercase; a mixed-case
     * argument can never match.
     */
    private static final String SELECT_USER_BY_USERNAME = "SELECT u.*, c.*, d.ID AS dealership_id, d.COMPANY_SAP_ID AS dealership_company_sap_id, d.COMPANY_NAME AS dealership_company_name, d.COUNTRY_ID AS dealership_country_id,"
        + " curr.TRANSLATION_KEY_ID AS currency_translation_key_id, curr.CURRENCY_SYMBOL AS currency_symbol, curr.ISO_CODE as currency_iso_code, curr.ISO_CODE_ALPHA as currency_iso_code_alpha"
        + " FROM ((users u LEFT JOIN ASQ_DEALERSHIPS d on u.DEALERSHIP_ID = d.ID)"
        + " LEFT JOIN COUNTRIES c on u.COUNTRY_ID = c.COUNTRY_ID) LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id WHERE LOWER(u.username) = ?";
    /**
     * Matches on the lowercased username and on the stored password column, which holds the
     * CipherHelper-encrypted value.
     */
    private static final String SELECT_USER_AUTHENTICATE = "SELECT u.*, c.*, d.ID AS dealership_id, d.COMPANY_SAP_ID AS dealership_company_sap_id, d.COMPANY_NAME AS dealership_company_name, d.COUNTRY_ID AS dealership_country_id,"
        + " curr.TRANSLATION_KEY_ID AS currency_translation_key_id, curr.CURRENCY_SYMBOL AS currency_symbol, curr.ISO_CODE as currency_iso_code, curr.ISO_CODE_ALPHA as currency_iso_code_alpha"
        + " FROM ((users u LEFT JOIN ASQ_DEALERSHIPS d on u.DEALERSHIP_ID = d.ID)"
        + " LEFT JOIN COUNTRIES c on u.COUNTRY_ID = c.COUNTRY_ID) LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id "
        + "WHERE LOWER(u.username) = ? and u.password = ?";

    /**
     * Not limited to any one user: it returns every marked row, and hasRememberMe expects at most
     * one.
     */
    private static final String SELECT_USER_REMEMBER_ME = "SELECT u.*, c.*, d.ID AS dealership_id, d.COMPANY_SAP_ID AS dealership_company_sap_id, d.COMPANY_NAME AS dealership_company_name, d.COUNTRY_ID AS dealership_country_id,"
        + " curr.TRANSLATION_KEY_ID AS currency_translation_key_id, curr.CURRENCY_SYMBOL AS currency_symbol, curr.ISO_CODE as currency_iso_code, curr.ISO_CODE_ALPHA as currency_iso_code_alpha"
        + " FROM ((users u LEFT JOIN ASQ_DEALERSHIPS d on u.DEALERSHIP_ID = d.ID) "
        + "LEFT JOIN COUNTRIES c on u.COUNTRY_ID = c.COUNTRY_ID) LEFT JOIN currencies curr ON c.country_currency_id = curr.currency_id WHERE u.encrypted_password IS NOT NULL and u.remember_me = true";

    private static final String SQL_UPDATE_REMEMBER_ME = "UPDATE users SET encrypted_password = ?, remember_me = ? WHERE id = ?";
    /**
     * Has no WHERE clause, so it clears the flag and the encrypted password on every user row.
     */
    private static final String SQL_RESET_REMEMBER_ME = "UPDATE users SET encrypted_password = NULL, remember_me = false";
    
    @Autowired
    private DatabaseDao databaseDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Lowercases the username, where a null throws NullPointerException, and encrypts the password
     * before querying, then puts the caller's plain password onto the returned user. Returns null
     * both when no row matches and when encryption fails, so a caller cannot tell the two apart.
     * More than one matching row makes queryForObject throw
     * IncorrectResultSizeDataAccessException, which is not caught here.
     */
    @Override
    public User authenticate(String username, String password) {
        User user = null;
        try {
            user = jdbcTemplate.queryForObject(SELECT_USER_AUTHENTICATE, new UserMapper(),
                new Object[] { username.toLowerCase(), CipherHelper.getInstance().encryptPassword(password) });
            user.setPassword(password);
            
        } catch (EmptyResultDataAccessException exception) {
            // An empty result is the ordinary wrong-credentials case, so it is logged only at
            // debug level.
            LOGGER.debug("No matches - {}", exception.getMessage());
        } catch (AsqException | CipherException | UnsupportedEncodingException  exception) {
            LOGGER.error("Failed to encrypt password", exception);
        }

        return user;
    }

    /**
     * Takes the id from the users sequence before the insert, so a failed encryption leaves that
     * id unused. A new row always starts with no encrypted password and remember_me false, and
     * country, dealership and agreement columns are not written.
     */
    @Override
    public Long insert(User record) {

        Long newUserId = databaseDao.nextSequenceId(SequenceEnum.USERS.getSequenceName());

        final String insertUser = "INSERT INTO users (id, username, password, first_name, last_name, email, user_origin, local_prices, " +
                "local_assortment, local_prices_publish, dashboard_administrator, global_administrator, country_administrator, regional_manager, " +
                "district_manager, region_list, district_list, local_user, local_admin, local_dealer_user, local_dealer_admin, liner_guide_user, " +
                "dealer_group_admin, service_technician, encrypted_password, remember_me) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try {
            // The array must match the 26 column names above one for one; any shift would write
            // values into the wrong columns.
            Object[] objects = new Object[] {
                newUserId,
                record.getUsername(),
                CipherHelper.getInstance().encryptPassword(record.getPassword()),
                record.getFirstName(),
                record.getLastName(),
                record.getEmail(),
                record.getUserOrigin(),
                record.isLocalPrices(),
                record.isLocalAssortment(),
                record.isLocalPricesPublish(),
                record.isDashboardAdministrator(),
                record.isGlobalAdministrator(),
                record.isCountryAdministrator(),
                record.isRegionalManager(),
                record.isDistrictManager(),
                record.getRegionList(),
                record.getDistrictList(),
                record.isLocalUser(),
                record.isLocalAdmin(),
                record.isLocalDealerUser(),
                record.isLocalDealerAdmin(),
                record.isLinerGuideUser(),
                record.isDealerGroupAdmin(),
                record.isServiceTechnician(),
                null,
                false
            };

            jdbcTemplate.update(insertUser, objects);
        } catch (AsqException | CipherException | UnsupportedEncodingException exception) {
            LOGGER.error("Failed encrypt password for new user", exception);
            // Rethrown unchecked, unlike in update, so no row is inserted and no id is returned.
            throw new IllegalStateException("Failed to encrypt password for new user", exception);
        }
        return newUserId;
    }

    /**
     * The password is encrypted while the argument array is built, before jdbcTemplate.update
     * runs, so an encryption failure writes nothing and returns 0, the same result as an unknown
     * id. The record must carry the plain password, because it is encrypted again here.
     */
    @Override
    public int update(User record) {
        int updateRecordCount = 0;
        try {
            updateRecordCount = jdbcTemplate.update(SQL_UPDATE_USER,
                    new Object[] {     
                        record.getFirstName(), 
                        record.getLastName(), 
                        record.getEmail(), 
                        record.getUsername(),
                        CipherHelper.getInstance().encryptPassword(record.getPassword()),
                        record.getCountryId(),
                        record.isLocalUser(),
                        record.isLocalAdmin(),
                        record.isLinerGuideUser(),
                        record.isServiceTechnician(),
                        record.getLastSyncDate(),
                        record.getId()
                     });
        } catch (AsqException | CipherException | UnsupportedEncodingException ex) {
            LOGGER.error("Failed to encrypt password for user", ex);
        }
        
        return updateRecordCount;
    }

    /**
     * Returns an empty list, not null, when the table has no rows.
     */
    @Override
    public List<User> getAllRecords() {
        List<User> returnList = jdbcTemplate.query(SELECT_ALL_USERS, new UserMapper());

        return returnList;
    }

    /**
     * Returns null when no row has that id; the miss is logged at error level and the stack trace
     * only at debug.
     */
    @Override
    public User findById(Long id) {

        User user = null;
        try {
            user = jdbcTemplate.queryForObject(SELECT_USER_BY_ID, new UserMapper(), new Object[] { id });
        } catch (EmptyResultDataAccessException ex) {
            LOGGER.error("No matches - {}", ex.getMessage());
            LOGGER.debug(ex.getMessage(), ex);
        }

        return user;
    }

    /**
     * Lowercases the argument to match LOWER(u.username) in the query, which makes the lookup
     * case-insensitive; a null username throws NullPointerException.
     */
    @Override
    public User findByUsername(String username) {

        User user = null;
        try {
            user = jdbcTemplate.queryForObject(SELECT_USER_BY_USERNAME, new UserMapper(), new Object[] { username.toLowerCase() });
        } catch (EmptyResultDataAccessException ex) {
            LOGGER.error("No matches - {}", ex.getMessage());
            LOGGER.debug(ex.getMessage(), ex);
        }

        return user;
    }

    /**
     * Loads every user and returns the first one, or null if the table is empty. The query has no
     * ORDER BY, so with several rows the user chosen depends on the order the database returns
     * them.
     */
    @Override
    public User getUserData() {
        User user = null;
        List<User> users = jdbcTemplate.query(SELECT_ALL_USERS, new UserMapper());

        // Set the first user found in list
        if (!users.isEmpty()) {
            user = users.getFirst();
        }

        return user;
    }

    /**
     * Throws IllegalStateException when encryption fails instead of returning quietly; an unknown
     * id changes nothing and raises no error.
     */
    @Override
    public void updatePasswordById(Long id, String password) {
        try {
            jdbcTemplate.update("update users set password = ? where id = ?", new Object[] {
                CipherHelper.getInstance().encryptPassword(password),
                id
            });
        } catch (AsqException | CipherException | UnsupportedEncodingException ex) {
            LOGGER.error("Failed to encrypt password", ex);
            throw new IllegalStateException("Failed to encrypt password", ex);
        }
    }

    @Override
    public void updateAgreementAcceptedById(Long id) {
        jdbcTemplate.update("update users set agreement_accepted = 1 where id = ?", id);
    }

    @Override
    public void updateLastSyncDateById(Long id, Date timestamp) {
        jdbcTemplate.update("update users set last_sync_date = ? where id = ?", new Object[] {
            timestamp, id
        });
    }

    /**
     * A null dealershipId is bound as SQL NULL, which unlinks the user from any dealership.
     */
    @Override
    public void updateDealershipById(Long id, Long dealershipId) {
        jdbcTemplate.update("update users set dealership_id = ? where id = ?", new Object[] {
            dealershipId, id
        });
    }

    /**
     * The row is chosen by the id argument, not by user.getId(); the user object only supplies the
     * values. Password, names, username and country stay unchanged.
     */
    @Override
    public void updateUserDataById(Long id, User user) {
        jdbcTemplate.update(SQL_UPDATE_USER_DATA,
                new Object[] {
                    user.getUserOrigin(),
                    user.isLocalPrices(),
                    user.isLocalAssortment(),
                    user.isLocalPricesPublish(),
                    user.isDashboardAdministrator(),
                    user.isGlobalAdministrator(),
                    user.isCountryAdministrator(),
                    user.isRegionalManager(),
                    user.isDistrictManager(),
                    user.getRegionList(),
                    user.getDistrictList(),
                    user.isLocalUser(),
                    user.isLocalAdmin(),
                    user.isLocalDealerUser(),
                    user.isLocalDealerAdmin(),
                    user.isLinerGuideUser(),
                    user.isServiceTechnician(),
                    user.isDealerGroupAdmin(),
                    user.getEmail(),
                    id
                });        
    }
    /**
     * Stores whatever encrypted password the User already carries and sets the flag; marks on
     * other users are not cleared here, only by resetRememberMe.
     */
    @Override
    public void setRememberMe(User user) {
        jdbcTemplate.update(SQL_UPDATE_REMEMBER_ME, new Object[] {user.getEncryptedPassword(), true, user.getId()});
    }

    /**
     * Returns the single marked user, or null when none is marked; if several rows are marked,
     * queryForObject throws IncorrectResultSizeDataAccessException, which is not caught.
     */
    @Override
    public User hasRememberMe() {
        User user = null;
        try {
            user = jdbcTemplate.queryForObject(SELECT_USER_REMEMBER_ME, new UserMapper());
        } catch (EmptyResultDataAccessException e) {
           //do nothing 
        }
        return user;
    }

    @Override
    public void resetRememberMe() {
        jdbcTemplate.update(SQL_RESET_REMEMBER_ME);
    }
}
