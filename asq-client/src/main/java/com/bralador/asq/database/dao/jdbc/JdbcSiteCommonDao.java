/*
 * Gathers persistence steps that several kinds of site share: addresses in asq_addresses, ordered
 * contacts in asq_contacts, each customer's team user, and the farm and barn keys a customer owns.
 * Address writes choose between insert and update by first looking the id up, and new keys come
 * from the addresses sequence through DatabaseDao. Contacts are written as one batch whose
 * ordinals are renumbered from 1 in list order. fillContacts reads contacts back in that ordinal
 * order for a whole list of sites in one query. Team users come from TeamUserDao for the team of
 * the user held in UserSession.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.ParametersGenerator;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.SiteCommonDao;
import com.bralador.asq.database.dao.TeamUserDao;
import com.bralador.asq.database.dao.jdbc.mappers.AddressSimpleMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ContactMapper;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Site;
import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Spring JDBC DAO Helper implementation for Sites
 */
@Repository(value = "siteCommonDao")
public class JdbcSiteCommonDao implements SiteCommonDao {

    private static final String SELECT_ADDRESS_SQL = //
            "SELECT * FROM asq_addresses WHERE address_id = ?";
    /**
     * There are twelve placeholders. insertSiteAddress supplies the address id first, then the
     * postal and legal fields in this column order.
     */
    private static final String INSERT_ADDRESS_SQL = //
            "INSERT INTO asq_addresses (address_id, address_country_id, street_address, street_address2, "
                    + "city, zip_code, legal_address_country_id, legal_street_address, "
                    + "legal_street_address2, legal_city, legal_zip_code, same_as_legal_address) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * contact_ordnum leads and address_id closes the list, which is the order in which
     * insertContacts binds values.
     */
    private static final String INSERT_CONTACT_SQL = //
            "INSERT INTO asq_contacts (contact_ordnum, contact_first_name, contact_last_name, "
                    + "contact_main_phone, contact_mobile_phone, contact_email, contact_comments, "
                    + "contact_role_id, contact_active, address_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * These are the same fields as the insert except the id, which moves to the WHERE clause as
     * the twelfth parameter.
     */
    private static final String UPDATE_ADDRESS_SQL = //
            "UPDATE asq_addresses SET address_country_id = ?, street_address = ?, street_address2 = ?, "
                    + "city = ?, zip_code = ?, legal_address_country_id = ?, legal_street_address = ?, "
                    + "legal_street_address2 = ?, legal_city = ?, legal_zip_code = ?, same_as_legal_address = ? "
                    + "WHERE address_id = ?";

    private static final String SELECT_CUSTOMER_FARM_IDS_SQL = //
            "SELECT farm_id AS id FROM asq_farms WHERE farm_parent_customer_id = ?";
    /**
     * A barn is tied to a customer only through its parent farm. The LEFT JOIN gives null farm
     * columns to a barn with no matching farm, and the WHERE test then drops that barn.
     */
    private static final String SELECT_CUSTOMER_BARN_IDS_SQL = //
            "SELECT barn_id AS id FROM asq_barns LEFT JOIN asq_farms ON barn_parent_farm_id = farm_id "
                    + "WHERE farm_parent_customer_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Autowired
    private TeamUserDao teamUserDao;

    /** {@inheritDoc} */
    @Override
    public Address getAddress(final Long addressId) {
        Address record = null;
        try {
            // Any DataAccessException is discarded and leaves null, including Spring's exception
            // for no matching row; insertSiteAddress reads that null as "insert".
            record = jdbcTemplate.queryForObject(SELECT_ADDRESS_SQL, new Object[] { addressId },
                    new AddressSimpleMapper());
        } catch (DataAccessException dae) {
        }
        return record;
    }

    /** {@inheritDoc} */
    @Override
    public void updateSiteAddress(final Site site, final Address address) {
        // The site argument is not used: the row is picked only by address.getId(), and a null
        // address does nothing.
        if (address != null) {
            jdbcTemplate.update(UPDATE_ADDRESS_SQL,
                    new Object[] { address.getAddressCountryId(), address.getStreetAddress(),
                            address.getStreetAddress2(), address.getCity(), address.getZipCode(),
                            address.getAddressLegalCountryId(), address.getLegalStreetAddress(),
                            address.getLegalStreetAddress2(), address.getLegalCity(),
                            address.getLegalZipCode(), address.isSameAsLegalAddress(), address.getId() });
        }
    }

    /** {@inheritDoc} */
    @Override
    public void insertSiteAddress(final Site site, final Address address) {
        // address must not be null. With a null id the lookup either finds no row or fails, and
        // both give null, so a new address takes the insert branch.
        Address existingAddress = getAddress(address.getId());
        if (existingAddress == null) {
            // Create primary key
            final Long newAddressId = databaseDao.nextSequenceId(SequenceEnum.ADDRESSES.getSequenceName());
            // The caller's Address object is changed in place, so after the call it carries the
            // generated key.
            address.setId(newAddressId);
            // Insert address
            final Object[] objects = new Object[] { address.getId(), address.getAddressCountryId(),
                    address.getStreetAddress(), address.getStreetAddress2(), address.getCity(),
                    address.getZipCode(), address.getAddressLegalCountryId(),
                    address.getLegalStreetAddress(), address.getLegalStreetAddress2(),
                    address.getLegalCity(), address.getLegalZipCode(), address.isSameAsLegalAddress() };
            jdbcTemplate.update(INSERT_ADDRESS_SQL, objects);
        } else {
            // The existing row is overwritten with every field of address, and its id is kept.
            updateSiteAddress(site, address);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void fillContacts(final List<? extends Site> sites) {
        // cache holds each site's Address in site order. The same list goes to ParametersGenerator
        // for the key placeholders and to ContactMapper.
        final List<Address> cache = new ArrayList<Address>();
        for (Site site : sites) {
            cache.add(site.getAddress());
        }
        final ParametersGenerator<Address> addressPks = new ParametersGenerator<Address>(cache);

        final StringBuilder sql = new StringBuilder(64);
        // address_id is converted to text with char and trimmed before the IN test. ORDER BY
        // groups rows by address and, within one address, by the contact_ordnum that
        // insertContacts assigns.
        sql.append("SELECT acs.*, roles.* FROM asq_contacts acs ")
                .append("LEFT JOIN roles ON contact_role_id = role_id ")
                .append("WHERE trim(char(acs.address_id)) IN (").append(addressPks.getQuestionMarks())
                .append(") ").append("ORDER BY acs.address_id, acs.contact_ordnum");

        final List<Object> parameters = new ArrayList<Object>(addressPks.getPrimaryKeys());
        // The list that query returns is discarded. Any result reaches the caller only through
        // what ContactMapper does with the Address objects it was given.
        jdbcTemplate.query(sql.toString(), parameters.toArray(), new ContactMapper(cache));

    }

    @Override
    public void fillTeamUser(final List<Customer> customers) {
        // UserSession must already hold a team user, because its team id decides which users are
        // candidates.
        final TeamUser currentUser = UserSession.getInstance().getTeamUser();
        final List<TeamUser> teamUsers = teamUserDao.getTeamUsers(currentUser.getTeamId());
        // The nested scan costs customers times team users. A customer with no match keeps
        // whatever team user it already had, and if two team users share a user id the later one
        // wins.
        for (Customer customer : customers) {
            for (TeamUser teamUser : teamUsers) {
                if (teamUser.getUserId().equals(customer.getUserId())) {
                    customer.setTeamUser(teamUser);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void deleteContacts(final Site site) {
        final String deleteSql = "DELETE FROM asq_contacts WHERE address_id = ?";
        // Removes every contact bound to the site's address id, whatever its ordinal.
        jdbcTemplate.update(deleteSql, new Object[] { site.getAddressId() });
    }

    /** {@inheritDoc} */
    @Override
    public void insertContacts(final Site site) {
        // Ordinals are rewritten as 1, 2, 3 in list order before binding. Three contacts are
        // therefore stored with contact_ordnum 1 to 3, whatever values they held before.
        int counter = 0;
        final List<Contact> contacts = site.getContactList();
        for (Contact contact : contacts) {
            counter++;
            contact.setContactOrdnum(counter);
        }
        // Insert
        jdbcTemplate.batchUpdate(INSERT_CONTACT_SQL, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(final PreparedStatement ps, final int i) throws SQLException {
                final Contact contact = contacts.get(i);
                // Each helper call receives the current index, and its return value becomes the
                // next one. The calls must stay in INSERT_CONTACT_SQL's column order, or values
                // land in the wrong columns.
                int psIndex = 1;
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, contact.getContactOrdnum(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                        contact.getContactFirstName(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                        contact.getContactLastName(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                        contact.getContactMainPhone(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                        contact.getContactMobilePhone(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, contact.getContactEmail(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                        contact.getContactComments(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps,
                        contact.getContactRoleId(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(ps, contact.isContactActive(),
                        psIndex);
                // Every contact is tied to the site's address id, not to any address id the
                // contact itself carries.
                DatabaseHelper.addParameterToPreparedStatement(ps, site.getAddressId(), psIndex);
            }

            @Override
            public int getBatchSize() {
                // The size comes from the same list that setValues indexes, so i runs from 0 to
                // size minus 1.
                return contacts.size();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public List<Long> getCustomerFarmPks(final Customer customer) {
        final Object[] objects = new Object[] { customer.getId() };
        // Returns an empty list when the customer owns no farms. Values are read from the single
        // aliased id column as Long.
        return jdbcTemplate.queryForList(SELECT_CUSTOMER_FARM_IDS_SQL, objects, Long.class);
    }

    /** {@inheritDoc} */
    @Override
    public List<Long> getCustomerBarnPks(final Customer customer) {
        final Object[] objects = new Object[] { customer.getId() };
        // This has the same shape as getCustomerFarmPks, but the keys are reached through the
        // barn-to-farm join, so only barns whose farm belongs to this customer are returned.
        return jdbcTemplate.queryForList(SELECT_CUSTOMER_BARN_IDS_SQL, objects, Long.class);
    }

}
