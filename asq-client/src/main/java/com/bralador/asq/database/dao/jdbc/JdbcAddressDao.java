/*
 * Stores and reads postal addresses in the asq_addresses table through Spring's JdbcTemplate, and
 * each public method runs its own SQL statements. New primary keys come from findNextValidId,
 * which asks DatabaseDao for the next value of a database sequence. The caller must set that key
 * on the Address before insert, because insert writes the record's id as given. The key lookups
 * resolve customer, farm and barn rows to their address ids. deleteByCustomer removes a customer's
 * address tree by reaching farms and barns through SQL subqueries.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.AddressDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.AddressSimpleMapper;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("addressDao")
public class JdbcAddressDao implements AddressDao {

    private static final String SELECT_ALL_RECORDS_SQL =
        "SELECT * " +
            "FROM asq_addresses";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_addresses";

    /**
     * Reaches barn addresses in two hops: the customer id selects its farms in asq_farms, and
     * those farm ids select barns through barn_parent_farm_id.
     */
    private static final String DELETE_BY_BARNS_SQL = "DELETE FROM asq_addresses a " +
        "WHERE a.address_id IN " +
        "(SELECT b.address_id FROM asq_barns b " +
        "WHERE b.barn_parent_farm_id IN (SELECT f.farm_id FROM asq_farms f WHERE f.farm_parent_customer_id = ?))";

    private static final String DELETE_BY_FARMS_SQL = "DELETE FROM asq_addresses a " +
        "WHERE a.address_id IN " +
        "(SELECT f.address_id FROM asq_farms f WHERE f.farm_parent_customer_id = ?)";

    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_addresses a " +
        "WHERE a.address_id IN " +
        "(SELECT c.address_id FROM asq_customers c WHERE c.customer_id = ?)";

    private static final String SELECT_BY_ID_SQL =
        "SELECT * " +
            "FROM asq_addresses " +
            "WHERE address_id = ?";

    private static final String INSERT_SQL =
        "INSERT INTO asq_addresses (" +
            "address_id, " +
            "address_country_id, " +
            "street_address, " +
            "street_address2, " +
            "city, " +
            "zip_code, " +
            "legal_address_country_id, " +
            "legal_street_address, " +
            "legal_street_address2, " +
            "legal_city, " +
            "legal_zip_code, " +
            "same_as_legal_address, " +
            "address_transfer_id) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Leaves address_transfer_id out, so that column changes only through UPDATE_TRANSFER_ID_SQL.
     */
    private static final String UPDATE_SQL =
        "UPDATE asq_addresses " +
            "SET address_country_id = ?, " +
            "street_address = ?, " +
            "street_address2 = ?, " +
            "city = ?, " +
            "zip_code = ?, " +
            "legal_address_country_id = ?, " +
            "legal_street_address = ?, " +
            "legal_street_address2 = ?, " +
            "legal_city = ?, " +
            "legal_zip_code = ?, " +
            "same_as_legal_address = ? " +
            "WHERE address_id = ?";

    private static final String UPDATE_TRANSFER_ID_SQL =
        "UPDATE asq_addresses " +
            "SET address_transfer_id = ? " +
            "WHERE address_id = ?";

    private static final String SELECT_CUSTOMER_ADDRESS_ID_SQL =
        "SELECT address_id AS id " +
            "FROM asq_customers " +
            "WHERE customer_id = ?";

    private static final String SELECT_FARM_ADDRESS_IDS_SQL =
        "SELECT address_id AS id " +
            "FROM asq_farms " +
            "WHERE farm_parent_customer_id = ?";

    private static final String SELECT_BARN_ADDRESS_IDS_SQL =
        "SELECT address_id AS id " +
            "FROM asq_barns " +
            "WHERE barn_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public List<Address> getAllRecords() {
        return jdbcTemplate.query(
            SELECT_ALL_RECORDS_SQL, new AddressSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    /**
     * Writes every column, including the caller-supplied primary key and transfer id, and returns
     * record.getId() instead of a key generated by the database, so the id must be assigned first,
     * for example from findNextValidId.
     */
    @Override
    public Long insert(Address record) {
        jdbcTemplate.update(
            INSERT_SQL,
            record.getId(),
            record.getAddressCountryId(),
            record.getStreetAddress(),
            record.getStreetAddress2(),
            record.getCity(),
            record.getZipCode(),
            record.getAddressLegalCountryId(),
            record.getLegalStreetAddress(),
            record.getLegalStreetAddress2(),
            record.getLegalCity(),
            record.getLegalZipCode(),
            record.isSameAsLegalAddress(),
            record.getTransferId());

        return record.getId();
    }

    /**
     * Returns null not only when no row matches but on any DataAccessException, such as a failed
     * connection, and that cause is logged only at debug level.
     */
    @Override
    public Address getAddress(Long id) {
        try {
            return jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new AddressSimpleMapper(),
                id);

        } catch (DataAccessException e) {
            log.debug("Failed to fetch Address with ID: {}", id, e);
            return null;
        }
    }

    /**
     * Matches on address_id and returns the number of rows changed, so 0 means no address had that
     * id; the transfer id is not touched here.
     */
    @Override
    public int update(Address record) {
        return jdbcTemplate.update(
            UPDATE_SQL,
            record.getAddressCountryId(),
            record.getStreetAddress(),
            record.getStreetAddress2(),
            record.getCity(),
            record.getZipCode(),
            record.getAddressLegalCountryId(),
            record.getLegalStreetAddress(),
            record.getLegalStreetAddress2(),
            record.getLegalCity(),
            record.getLegalZipCode(),
            record.isSameAsLegalAddress(),
            record.getId());
    }

    /**
     * Argument order is transfer id first, then address id, matching the two placeholders of
     * UPDATE_TRANSFER_ID_SQL.
     */
    @Override
    public void updateTransferId(Long transferId, Long id) {
        jdbcTemplate.update(UPDATE_TRANSFER_ID_SQL, transferId, id);
    }

    /**
     * queryForObject expects exactly one row, so a missing customer raises an exception instead of
     * returning null, while a customer whose address_id column is NULL yields null.
     */
    @Override
    public Long getCustomerAddressPk(Long customerPk) {
        return jdbcTemplate.queryForObject(
            SELECT_CUSTOMER_ADDRESS_ID_SQL,
            Long.class,
            customerPk);
    }

    /**
     * Returns one id per farm of the customer, and an empty list when the customer has no farms.
     */
    @Override
    public List<Long> getFarmAddressPks(Long customerPk) {
        return jdbcTemplate.queryForList(
            SELECT_FARM_ADDRESS_IDS_SQL,
            Long.class,
            customerPk);
    }

    /**
     * Runs one query per barn id, in input order, so the result lines up index for index with
     * barnPks; for example barns [7, 9] give two queries and a two-element list. A barn id with no
     * row makes queryForObject throw, which ends the whole call and loses the ids already
     * collected; an empty input gives an empty list.
     */
    @Override
    public List<Long> getBarnAddressPks(List<Long> barnPks) {
        List<Long> addressPks = new ArrayList<>();

        for (Long key : barnPks) {
            Object[] objects = new Object[]{key};

            addressPks.add(jdbcTemplate.queryForObject(
                SELECT_BARN_ADDRESS_IDS_SQL,
                Long.class,
                objects));
        }

        return addressPks;
    }

    /**
     * Deletes only from asq_addresses and leaves the customer, farm and barn rows untouched. A
     * customer with no farms or barns still loses its own address in the last statement, and the
     * row counts of all three updates are discarded.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        // Delete barn addresses
        jdbcTemplate.update(DELETE_BY_BARNS_SQL, customerId);

        //Delete farm addresses
        jdbcTemplate.update(DELETE_BY_FARMS_SQL, customerId);

        //Delete customer addresses
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    /**
     * Delegates to DatabaseDao with the sequence name from SequenceEnum.ADDRESSES; the result is
     * meant to become an Address id before insert.
     */
    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.ADDRESSES.getSequenceName());
    }

}
