/*
 * Stores and reads customer rows in the asq_customers table through a Spring JdbcTemplate, and
 * hands the customer's address and contact rows to SiteCommonDao. New ids come from a database
 * sequence through DatabaseDao. Inserts run in a fixed order: address first, then the id, then the
 * customer row, then the contacts. Updates run audit stamping, then the address, then the row,
 * then delete-and-reinsert of the contacts. Most list reads are scoped to the remote user or team
 * user held in the UserSession singleton. Queries paired with CustomerMapper join the address and
 * two country rows, and their results get contacts filled in a second step.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.dao.CustomerDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.SiteCommonDao;
import com.bralador.asq.database.dao.jdbc.mappers.CustomerMapper;
import com.bralador.asq.database.dao.jdbc.mappers.CustomerSimpleMapper;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.enumeration.SequenceEnum;
import com.bralador.asq.database.search.CustomerSearchParameter;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.utils.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Registered as the bean named customerDao. Its only fields are the three injected collaborators,
 * so one instance can serve every caller without per-call state.
 */
@Slf4j
@Repository("customerDao")
public class JdbcCustomerDao implements CustomerDao {

    /**
     * Reads only asq_customers columns and is paired with CustomerSimpleMapper. The joined-address
     * queries below are the ones paired with CustomerMapper.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_customers";
    /**
     * The statement names only asq_customers, so any address or contact rows are handled
     * elsewhere.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_customers";
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_customers WHERE customer_id = ?";

    /**
     * The column list must stay in the same order as the Object array built in
     * insertCustomerItself, since values bind by position. The trailing backslashes in the text
     * block suppress the newlines, so the SQL is sent as one line.
     */
    private static final String INSERT_SQL =
            """
                    INSERT INTO asq_customers (\
                    customer_id, customer_name, customer_main_phone, \
                    customer_mobile_phone, public_notes, personal_notes, address_id, customer_created, \
                    customer_updated, customer_created_by, customer_updated_by, customer_modification_num, \
                    customer_active, site_latitude, site_longitude, user_id, user_full_name, validated, \
                    organisation_code, customer_vatno, customer_email, customer_sapid, deleted, restored, \
                    prohibit_restore_removal, customer_transfer_id, contracts, systems) \
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_customers WHERE customer_id = ?";

    /**
     * Left joins keep a customer that has no address; its address and country columns then come
     * back null. The countries table is joined twice, as c1 for the delivery address and c2 for
     * the legal address. The aliases give each copy its own column names, so the mapper can tell
     * the two apart. The customer_user_id and customer_validated aliases expose the customer's own
     * values under names no other selected table uses.
     */
    private static final String SELECT_FULL_BY_ID_SQL =
            """
                    SELECT asq_customers.*, \
                    asq_customers.user_id as customer_user_id, \
                    asq_customers.validated as customer_validated, \
                    asq_addresses.*, \
                    c1.country_id as delivery_country_id, \
                    c1.country_code as delivery_country_code, \
                    c1.country_full_name as delivery_country_full_name, \
                    c1.translation_key_id as delivery_translation_key_id, \
                    c2.country_id as legal_country_id, \
                    c2.country_code as legal_country_code, \
                    c2.country_full_name as legal_country_full_name, \
                    c2.translation_key_id as legal_translation_key_id \
                    FROM ((asq_customers \
                    LEFT JOIN asq_addresses ON asq_addresses.address_id = asq_customers.address_id) \
                    LEFT JOIN countries AS c1 ON c1.country_id = asq_addresses.address_country_id \
                    LEFT JOIN countries AS c2 ON c2.country_id = asq_addresses.legal_address_country_id) \
                    WHERE asq_customers.customer_id = ?""";

    /**
     * One transfer id can match several rows. That is why getByTransferId and getAllByTransferId
     * both use this query but handle the result differently.
     */
    private static final String SELECT_BY_TRANSFER_ID_SQL =
            "SELECT * FROM asq_customers WHERE customer_transfer_id = ?";

    /**
     * Counts a user's validated, not-deleted customers whose active flag equals the second
     * parameter.
     */
    private static final String SELECT_COUNT_VALIDATED_CUSTOMER_SQL =
            "SELECT count(*) " + "FROM asq_customers "
                    + "WHERE user_id = ? AND validated = true AND deleted = false AND customer_active = ?";

    /**
     * Joins team membership on the customer's owner, so it returns customers of every user with an
     * active membership in the given team. Ordering by owner first keeps each user's customers
     * together.
     */
    private static final String SELECT_BY_TEAM_ID_SQL =
            """
                    SELECT asq_customers.*, \
                    asq_customers.user_id as customer_user_id, \
                    asq_customers.validated as customer_validated, \
                    asq_addresses.*, \
                    c1.country_id as delivery_country_id, \
                    c1.country_code as delivery_country_code, \
                    c1.country_full_name as delivery_country_full_name, \
                    c1.translation_key_id as delivery_translation_key_id, \
                    c2.country_id as legal_country_id, \
                    c2.country_code as legal_country_code, \
                    c2.country_full_name as legal_country_full_name, \
                    c2.translation_key_id as legal_translation_key_id \
                    FROM ((asq_customers \
                    LEFT JOIN asq_addresses ON asq_addresses.address_id = asq_customers.address_id) \
                    LEFT JOIN countries AS c1 ON c1.country_id = asq_addresses.address_country_id \
                    LEFT JOIN countries AS c2 ON c2.country_id = asq_addresses.legal_address_country_id) \
                    LEFT JOIN asq_team_users AS tu ON tu.user_id = asq_customers.user_id \
                    WHERE asq_customers.customer_active = ? AND tu.team_id = ? AND tu.active = TRUE \
                    ORDER BY asq_customers.user_id, customer_id""";

    /**
     * Restricts to one owner, an active flag and not-deleted rows. The name pattern is compared
     * against the lowercased customer name.
     */
    private static final String SELECT_BY_TEAM_USER_ID_SQL =
            """
                    SELECT asq_customers.*, \
                    asq_customers.user_id as customer_user_id, \
                    asq_customers.validated as customer_validated, \
                    asq_addresses.*, \
                    c1.country_id as delivery_country_id, \
                    c1.country_code as delivery_country_code, \
                    c1.country_full_name as delivery_country_full_name, \
                    c1.translation_key_id as delivery_translation_key_id, \
                    c2.country_id as legal_country_id, \
                    c2.country_code as legal_country_code, \
                    c2.country_full_name as legal_country_full_name, \
                    c2.translation_key_id as legal_translation_key_id \
                    FROM ((asq_customers \
                    LEFT JOIN asq_addresses ON asq_addresses.address_id = asq_customers.address_id) \
                    LEFT JOIN countries AS c1 ON c1.country_id = asq_addresses.address_country_id \
                    LEFT JOIN countries AS c2 ON c2.country_id = asq_addresses.legal_address_country_id) \
                    WHERE asq_customers.user_id = ? AND asq_customers.customer_active = ? \
                    AND asq_customers.deleted = false \
                    AND LOWER(asq_customers.customer_name) like ? \
                    ORDER BY customer_id""";

    /**
     * All of one owner's non-deleted customers, whatever their active flag.
     */
    private static final String SELECT_ALL_BY_TEAM_USER_ID_SQL =
            """
                    SELECT asq_customers.*, \
                    asq_customers.user_id as customer_user_id, \
                    asq_customers.validated as customer_validated, \
                    asq_addresses.*, \
                    c1.country_id as delivery_country_id, \
                    c1.country_code as delivery_country_code, \
                    c1.country_full_name as delivery_country_full_name, \
                    c1.translation_key_id as delivery_translation_key_id, \
                    c2.country_id as legal_country_id, \
                    c2.country_code as legal_country_code, \
                    c2.country_full_name as legal_country_full_name, \
                    c2.translation_key_id as legal_translation_key_id \
                    FROM ((asq_customers \
                    LEFT JOIN asq_addresses ON asq_addresses.address_id = asq_customers.address_id) \
                    LEFT JOIN countries AS c1 ON c1.country_id = asq_addresses.address_country_id \
                    LEFT JOIN countries AS c2 ON c2.country_id = asq_addresses.legal_address_country_id) \
                    WHERE asq_customers.user_id = ? AND asq_customers.deleted = false \
                    ORDER BY customer_id""";

    /**
     * Does not set customer_transfer_id, contracts or systems. An ordinary update leaves those as
     * stored; the transfer id changes only through UPDATE_TRANSFER_ID_SQL.
     */
    private static final String UPDATE_SQL =
            """
                    UPDATE asq_customers \
                    SET customer_name = ?, \
                    customer_main_phone = ?, customer_mobile_phone = ?, \
                    public_notes = ?, personal_notes = ?, address_id = ?, customer_created = ?, customer_updated = ?, \
                    customer_created_by = ?, customer_updated_by = ?, customer_modification_num = ?, \
                    customer_active = ?, site_latitude = ?, site_longitude = ?, user_id = ?, user_full_name = ?, \
                    validated = ?, organisation_code = ?, customer_vatno = ?, customer_email = ?, customer_sapid = ?, \
                    deleted = ?, restored = ?, prohibit_restore_removal = ? \
                    WHERE customer_id = ?""";

    private static final String UPDATE_TRANSFER_ID_SQL = "UPDATE asq_customers SET customer_transfer_id = ? WHERE customer_id = ?";

    /**
     * Touches only the owner columns, leaving the audit stamps and modification number unchanged.
     */
    private static final String UPDATE_CUSTOMER_OWNER_SQL =
            "UPDATE asq_customers " + "SET user_id = ?, user_full_name = ? " + "WHERE customer_id = ?";

    /**
     * Counts quotations whose contract end date is today or later, matched on the customer id as
     * quotation_parent_site_id.
     */
    private static final String SELECT_COUNT_VALIDATED_QUOTATIONS_SQL =
            "SELECT count(*) FROM asq_quotations WHERE quotation_contract_end_date >= CURRENT_DATE AND quotation_parent_site_id = ?";

    private static final String DEFAULT_FILTER_CUSTOMER_NAME = "";

    @Autowired
    private SiteCommonDao siteCommonDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public int update(Customer rec) {
        // Stamps the audit fields on the passed object before writing, so the caller's instance
        // reflects what was stored. For example, a modification number of 4 becomes 5.
        rec.setUpdated(new Timestamp(System.currentTimeMillis()));
        rec.setUpdatedBy(Utils.getActiveUserUsername());
        rec.setModificationNum(rec.getModificationNum() + 1);
        // The address is written before the customer row, so the row's address id refers to the
        // updated address.
        siteCommonDao.updateSiteAddress(rec, rec.getAddress());
        // Returns the row count of the customer UPDATE only, which is 0 when no row has this id;
        // contacts are still rewritten.
        return updateCustomerWithContacts(rec);
    }

    @Override
    public void changeOwner(Customer customer, TeamUser newUser) {
        // Parameters bind in order: new owner id and full name for SET, then the customer id for
        // WHERE.
        jdbcTemplate.update(UPDATE_CUSTOMER_OWNER_SQL,
                // SET, WHERE
                newUser.getUserId(), newUser.getFullName(), customer.getId());
    }

    @Override
    public Long insert(Customer customer) {
        siteCommonDao.insertSiteAddress(customer, customer.getAddress());

        // get next valid id
        Long newCustomerId = findNextValidId();
        // The id is set on the object before the row insert, so both the INSERT and the later
        // contact insert see it.
        customer.setId(newCustomerId);

        customer.setAddressId(customer.getAddress().getId());
        insertCustomerItself(customer);

        // Contacts go last because they are written for a customer whose id is already set and
        // stored.
        siteCommonDao.insertContacts(customer);
        return newCustomerId;
    }

    @Override
    public List<Customer> getMyCustomers() {
        // Needs a remote user in the session; the query is bound to that user's id.
        UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
        List<Customer> customers = jdbcTemplate.query(SELECT_ALL_BY_TEAM_USER_ID_SQL,
                new CustomerMapper(),
                // WHERE
                remoteUser.getId());

        // Skips the contact lookup when the query found nothing, so no extra database work runs
        // for an empty result.
        if (!customers.isEmpty()) {
            // Load contacts
            siteCommonDao.fillContacts(customers);
        }

        return customers;
    }

    @Override
    public List<Customer> getMyActiveCustomers(boolean showActive) {
        UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
        // The LIKE argument for the name filter is built from the default constant and bound as
        // the third parameter after owner id and the active flag.
        String defaultFilterCustomerNameKey = StringUtils.getFilterCustomerNameKey(DEFAULT_FILTER_CUSTOMER_NAME);
        List<Customer> customers = jdbcTemplate.query(SELECT_BY_TEAM_USER_ID_SQL,
                new CustomerMapper(),
                // WHERE
                remoteUser.getId(), showActive, defaultFilterCustomerNameKey);

        if (!customers.isEmpty()) {
            // Load contacts
            siteCommonDao.fillContacts(customers);
        }

        return customers;
    }

    @Override
    public List<Customer> searchCustomers(CustomerSearchParameter searchParameter) {

        // Unlike the other user-scoped queries, this one does not filter on deleted or active.
        // Every customer of the current user whose upper-cased name matches is returned before the
        // in-memory filters run.
        String sql = """
                SELECT asq_customers.*, \
                asq_customers.user_id as customer_user_id, \
                asq_customers.validated as customer_validated, \
                asq_addresses.*, \
                c1.country_id as delivery_country_id, \
                c1.country_code as delivery_country_code, \
                c1.country_full_name as delivery_country_full_name, \
                c1.translation_key_id as delivery_translation_key_id, \
                c2.country_id as legal_country_id, \
                c2.country_code as legal_country_code, \
                c2.country_full_name as legal_country_full_name, \
                c2.translation_key_id as legal_translation_key_id \
                FROM ((asq_customers \
                LEFT JOIN asq_addresses ON asq_addresses.address_id = asq_customers.address_id) \
                LEFT JOIN countries AS c1 ON c1.country_id = asq_addresses.address_country_id \
                LEFT JOIN countries AS c2 ON c2.country_id = asq_addresses.legal_address_country_id) \
                WHERE UPPER(asq_customers.customer_name) LIKE ? AND asq_customers.user_id = ? \
                ORDER BY customer_id""";

        // Trims and upper-cases the search text and wraps it in wildcards, to match the UPPER() on
        // the column. For example " acme " becomes "%ACME%", which matches any name containing
        // acme in any case.
        String name = "%" + searchParameter.getCustomerName().trim().toUpperCase() + "%";
        UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();

        List<Customer> customers = jdbcTemplate.query(sql,
                new CustomerMapper(),
                name, remoteUser.getId());

        // Contacts must be loaded before filterByContact runs, because that filter reads each
        // customer's contact list.
        if (!customers.isEmpty()) {
            // Load contacts
            siteCommonDao.fillContacts(customers);
        }

        // The SQL narrows by name and owner, then contacts and then addresses are filtered in
        // memory. A customer must pass both checks to be returned.
        List<Customer> filteredByContacts = filterByContact(searchParameter, customers);
        return filterByAddress(searchParameter, filteredByContacts);
    }

    /**
     * Keeps the input order and keeps each customer for which isAlikeAddress accepts its address.
     */
    private List<Customer> filterByAddress(CustomerSearchParameter searchParameter, List<Customer> filteredByContacts) {
        List<Customer> filteredByAddresses = new ArrayList<>();

        for (Customer c : filteredByContacts) {
            if (searchParameter.isAlikeAddress(c.getAddress())) {
                filteredByAddresses.add(c);
            }
        }
        return filteredByAddresses;
    }

    /**
     * Keeps a customer once as soon as any of its contacts matches. A customer with an empty
     * contact list never enters the inner loop, so it is always dropped.
     */
    private List<Customer> filterByContact(CustomerSearchParameter searchParameter, List<Customer> customers) {
        List<Customer> filteredByContacts = new ArrayList<>();

        for (Customer customer : customers) {
            for (Contact contact : customer.getContactList()) {
                if (searchParameter.isAlikeContact(contact)) {
                    filteredByContacts.add(customer);
                    // Stops at the first matching contact so a customer with several matches is
                    // not added more than once.
                    break;
                }
            }
        }
        return filteredByContacts;
    }

    private int updateCustomerWithContacts(Customer customer) {
        // The row is updated first and its count is kept as the result. The contact rewrite below
        // does not affect the returned number.
        int updatedRecordCount = updateCustomerItself(customer);

        // Handle contacts
        siteCommonDao.deleteContacts(customer);
        siteCommonDao.insertContacts(customer);

        return updatedRecordCount;
    }

    @Override
    public void insertCustomerItself(Customer customer) {
        // Element order must match the INSERT_SQL column list: id, name, phones, notes, address
        // id, audit fields, flags, owner, codes, then transfer id, contracts and systems.
        Object[] objects = new Object[] { customer.getId(), customer.getCustomerName(), customer.getCustomerMainPhone(),
                customer.getCustomerMobilePhone(), customer.getPublicNotes(), customer.getPersonalNotes(),
                customer.getAddressId(), customer.getCreated(), customer.getUpdated(), customer.getCreatedBy(),
                customer.getUpdatedBy(), customer.getModificationNum(), customer.getActive(),
                customer.getSiteLatitude(), customer.getSiteLongitude(), customer.getUserId(),
                customer.getUserFullName(), customer.isValidated(), customer.getOrganisationCode(),
                customer.getCustomerVatNo(), customer.getCustomerEmail(), customer.getCustomerSapId(),
                customer.isDeleted(), customer.isRestored(), customer.isProhibitRestoreRemoval(),
                customer.getTransferId(), customer.getContracts(), customer.getSystems() };
        jdbcTemplate.update(INSERT_SQL, objects);
    }

    @Override
    public List<Customer> getAllRecords() {
        // Returns bare customer rows via CustomerSimpleMapper with no contact filling.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new CustomerSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        // Runs without parameters, so execute is used instead of update.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public Customer getCustomer(Long id) {
        try {
            // Uses query instead of queryForObject so a missing id yields an empty list and then
            // null, without an exception.
            List<Customer> records = jdbcTemplate.query(SELECT_BY_ID_SQL,
                    new CustomerSimpleMapper(),
                    id);
            return records.isEmpty() ? null : records.getFirst();
        } catch (DataAccessException e) {
            log.debug("Failed to fetch Customer with ID: {}", id, e);
            return null;
        }
    }

    @Override
    public Customer getFullCustomer(Long id) {
        try {
            // queryForObject throws a DataAccessException subtype when no row or more than one row
            // matches. The catch below turns that into null.
            Customer record = jdbcTemplate.queryForObject(SELECT_FULL_BY_ID_SQL, new CustomerMapper(), id);
            // Contacts are filled through a one-element list, because fillContacts takes a list.
            if (record != null) {
                siteCommonDao.fillContacts(Collections.singletonList(record));
            }
            return record;
        } catch (DataAccessException e) {
            log.debug("Failed to fetch Customer with ID: {}", id, e);
            return null;
        }
    }

    @Override
    public List<Customer> getTeamCustomers() {
        TeamUser teamUser = UserSession.getInstance().getTeamUser();
        // No team user, or a team id of -1, yields an empty list without a query. Otherwise true
        // is bound for customer_active, so only active customers are returned.
        List<Customer> customers = teamUser != null && teamUser.getTeamId() != -1
                ? jdbcTemplate.query(SELECT_BY_TEAM_ID_SQL, new CustomerMapper(), true, teamUser.getTeamId())
                : new ArrayList<>();

        if (!customers.isEmpty()) {
            siteCommonDao.fillContacts(customers);
        }
        return customers;
    }

    @Override
    public List<Customer> getTeamCustomers(TeamUser teamUser, String customerNameKey) {
        // The name key is bound as given and compared to the lowercased customer name. Upper-case
        // letters in the key cannot match, and wildcards must come from the caller.
        List<Customer> customers = jdbcTemplate.query(SELECT_BY_TEAM_USER_ID_SQL,
                new CustomerMapper(),
                // WHERE
                teamUser.getUserId(), true, customerNameKey);

        if (!customers.isEmpty()) {
            // Load contacts
            siteCommonDao.fillContacts(customers);
        }

        return customers;
    }

    @Override
    public int updateCustomerItself(Customer customer) {
        // Parameters follow the SET order of UPDATE_SQL, with the id last for WHERE. Adding a
        // column means changing both in step.
        return jdbcTemplate.update(UPDATE_SQL,
                // UPDATE
                customer.getCustomerName(), customer.getCustomerMainPhone(), customer.getCustomerMobilePhone(),
                customer.getPublicNotes(), customer.getPersonalNotes(), customer.getAddressId(), customer.getCreated(),
                customer.getUpdated(), customer.getCreatedBy(), customer.getUpdatedBy(), customer.getModificationNum(),
                customer.getActive(), customer.getSiteLatitude(), customer.getSiteLongitude(), customer.getUserId(),
                customer.getUserFullName(), customer.isValidated(), customer.getOrganisationCode(),
                customer.getCustomerVatNo(), customer.getCustomerEmail(), customer.getCustomerSapId(),
                customer.isDeleted(), customer.isRestored(), customer.isProhibitRestoreRemoval(),
                // WHERE
                customer.getId());
    }

    @Override
    public int getValidatedCustomerCount(boolean showActive) {
        UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
        // count(*) always returns one row, so queryForObject yields a number and unboxes to int.
        return jdbcTemplate.queryForObject(SELECT_COUNT_VALIDATED_CUSTOMER_SQL,
                Integer.class,
                // WHERE
                remoteUser.getId(), showActive);
    }

    @Override
    public int getValidQuotationsCount(Customer customer) {
        // The customer id is bound as the quotation parent site id.
        return jdbcTemplate.queryForObject(SELECT_COUNT_VALIDATED_QUOTATIONS_SQL, Integer.class, customer.getId());
    }

    @Override
    public void updateTransferId(Long transferId, Long id) {
        // Transfer id comes first for SET and the customer id second for WHERE.
        Object[] objects = { transferId, id };
        jdbcTemplate.update(UPDATE_TRANSFER_ID_SQL, objects);
    }

    @Override
    public Customer getByTransferId(Long transferId) {
        try {
            // Zero or several matching rows both throw and end up as null. Callers expecting
            // duplicates should use getAllByTransferId.
            return jdbcTemplate.queryForObject(SELECT_BY_TRANSFER_ID_SQL, new CustomerSimpleMapper(), transferId);
        } catch (DataAccessException exc) {
            log.debug("Failed to fetch Customer with TRANSFER_ID: {}", transferId, exc);
            return null;
        }
    }

    @Override
    public List<Customer> getAllByTransferId(Long transferId) {
        try {
            // Returns every row sharing the transfer id. On a database failure it logs and returns
            // an empty, modifiable list.
            return jdbcTemplate.query(SELECT_BY_TRANSFER_ID_SQL, new CustomerSimpleMapper(), transferId);
        } catch (DataAccessException exc) {
            log.debug("Failed to fetch Customer list with TRANSFER_ID: {}", transferId, exc);
            return new ArrayList<>();
        }
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // Removes only the customer row. Its address and contacts are not named by this statement.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    @Override
    public long findNextValidId() {
        // The sequence name comes from SequenceEnum.CUSTOMERS. insert calls this before writing
        // the row so the id is known up front.
        return databaseDao.nextSequenceId(SequenceEnum.CUSTOMERS.getSequenceName());
    }

}
