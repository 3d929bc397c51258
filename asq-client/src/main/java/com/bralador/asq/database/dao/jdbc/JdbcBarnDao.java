/*
 * Manages barn rows in asq_barns, each owned by a farm through barn_parent_farm_id. The barn's
 * address and contacts are delegated to SiteCommonDao, and new ids come from a database sequence
 * through DatabaseDao. Insert takes an id from the sequence, stores the address, stamps the audit
 * fields, writes the row and then the contacts. Update stamps the audit fields, updates the
 * address and the row, then replaces the contacts. barn_transfer_id is written on insert and
 * otherwise only through updateTransferId.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.dao.BarnDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.SiteCommonDao;
import com.bralador.asq.database.dao.jdbc.mappers.BarnMapper;
import com.bralador.asq.database.dao.jdbc.mappers.BarnSimpleMapper;
import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("barnDao")
public class JdbcBarnDao implements BarnDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_barns";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_barns";

    /**
     * Removes the barns of every farm whose farm_parent_customer_id equals the parameter.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_barns b WHERE"
            + " b.barn_parent_farm_id IN (SELECT f.farm_id FROM asq_farms f WHERE "
            + "f.farm_parent_customer_id = ?)";

    /**
     * There are 16 columns, and barn_id is supplied explicitly instead of being generated, so the
     * caller must take it from findNextValidId first.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_barns ("
            + "barn_id, barn_location, barn_name, barn_comments, personal_notes,"
            + " barn_parent_farm_id, address_id, barn_created, barn_updated, barn_created_by,"
            + " barn_updated_by, barn_modification_num, barn_active, site_latitude,"
            + " site_longitude, barn_transfer_id)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_barns WHERE barn_id = ?";

    /**
     * barn_transfer_id is not in this SET list, so a normal update leaves it unchanged; barn_id is
     * bound last for the WHERE clause.
     */
    private static final String UPDATE_SQL = "UPDATE asq_barns"
            + " SET barn_location = ?, barn_name = ?, barn_comments = ?, personal_notes = ?,"
            + " barn_parent_farm_id = ?, address_id = ?, barn_created = ?, barn_updated = ?,"
            + " barn_created_by = ?, barn_updated_by = ?, barn_modification_num = ?,"
            + " barn_active = ?, site_latitude = ?, site_longitude = ?"
            + " WHERE barn_id = ?";

    private static final String UPDATE_TRANSFER_ID_SQL = "UPDATE asq_barns"
            + " SET barn_transfer_id = ?"
            + " WHERE barn_id = ?";

    @Autowired private SiteCommonDao siteCommonDao;
    @Autowired private JdbcTemplate jdbcTemplate;
    @Autowired private DatabaseDao databaseDao;

    @Override
    public List<Barn> getFarmBarns(final Farm farm) {
        // A null farm yields an empty mutable list, not null and not an exception.
        if (farm == null) {
            return new ArrayList<>();
        }
        final Long farmId = farm.getId();
        // The LEFT JOINs keep barns that have no address or no country. Inactive barns are
        // excluded, and ordering by barn_id gives a stable order.
        String sql = "SELECT asq_barns.*, asq_addresses.*, countries.* FROM ((asq_barns"
                + " LEFT JOIN asq_addresses ON asq_addresses.address_id = asq_barns.address_id)"
                + " LEFT JOIN countries ON countries.country_id = asq_addresses.address_country_id)"
                + " WHERE asq_barns.barn_parent_farm_id = ? AND asq_barns.barn_active = true"
                + " ORDER BY barn_id";

        List<Barn> barns = this.jdbcTemplate.query(sql, new BarnMapper(farm), farmId);
        // Contacts are loaded only when at least one barn was found.
        if (!barns.isEmpty()) {
            this.siteCommonDao.fillContacts(barns);
        }
        return barns;
    }

    @Override
    public Long insert(final Barn barn) {
        // The id is taken and set before the address insert, so the barn passed to
        // insertSiteAddress already carries it.
        Long newId = findNextValidId();
        barn.setId(newId);
        this.siteCommonDao.insertSiteAddress(barn, barn.getAddress());
        // The address id is read after insertSiteAddress; a barn whose getAddress returns null
        // fails here with NullPointerException.
        barn.setAddressId(barn.getAddress().getId());
        String username = Utils.getActiveUserUsername();
        // One timestamp feeds both created and updated, so a new barn has equal values. Its
        // modification number starts at 0.
        long currentTime = System.currentTimeMillis();
        barn.setCreated(new Timestamp(currentTime));
        barn.setCreatedBy(username);
        barn.setUpdated(new Timestamp(currentTime));
        barn.setUpdatedBy(username);
        barn.setModificationNum(0);

        // The barn row is written before its contacts.
        insertBarnItself(barn);

        this.siteCommonDao.insertContacts(barn);
        return newId;
    }

    @Override
    public void insertBarnItself(final Barn record) {
        Object[] objects = {
                record.getId(),
                record.getBarnLocation(),
                record.getBarnName(),
                record.getPublicNotes(),
                record.getPersonalNotes(),
                record.getFarmId(),
                record.getAddressId(),
                record.getCreated(),
                record.getUpdated(),
                record.getCreatedBy(),
                record.getUpdatedBy(),
                record.getModificationNum(),
                record.getActive(),
                record.getSiteLatitude(),
                record.getSiteLongitude(),
                record. getTransferId() };
        this.jdbcTemplate.update(INSERT_SQL, objects);
    }

    @Override
    public int update(final Barn rec) {
        // The audit fields are changed on the caller's object before any SQL runs. A modification
        // number of 3, for example, is written as 4.
        rec.setUpdated(new Timestamp(System.currentTimeMillis()));
        rec.setUpdatedBy(Utils.getActiveUserUsername());
        rec.setModificationNum(rec.getModificationNum() + 1);
        // The address is updated first; addressId on the barn is not refreshed from the address
        // here.
        this.siteCommonDao.updateSiteAddress(rec, rec.getAddress());
        return updateBarnWithContacts(rec);
    }

    @Override
    public void updateTransferId(final Long transferId, final Long id) {
        Object[] objects = { transferId, id };
        this.jdbcTemplate.update(UPDATE_TRANSFER_ID_SQL, objects);
    }

    /**
     * Contacts are replaced wholesale: all existing ones are deleted and the current list is
     * inserted again. The returned count covers only the barn row.
     */
    private int updateBarnWithContacts(final Barn rec) {
        int updatedRecordCount = updateBarnItself(rec);
        this.siteCommonDao.deleteContacts(rec);
        this.siteCommonDao.insertContacts(rec);
        return updatedRecordCount;
    }

    @Override
    public List<Barn> getAllRecords() {
        return this.jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new BarnSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        this.jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public Barn getBarn(final Long barnId) {
        // queryForObject throws a DataAccessException subtype when no row or more than one row
        // matches. Both cases are logged at debug level and return null. The row is mapped by
        // BarnSimpleMapper, not by the joined query used in getFarmBarns.
        try {
            return this.jdbcTemplate.queryForObject(SELECT_BY_ID_SQL,
                    new BarnSimpleMapper(),
                    barnId);
        } catch (DataAccessException e) {
            log.debug("Failed to fetch Barn with ID: {}", barnId, e);
            return null;
        }
    }

    @Override
    public int updateBarnItself(final Barn rec) {
        // Binding is positional against UPDATE_SQL, and the id goes last to fill the WHERE
        // placeholder.
        return this.jdbcTemplate.update(UPDATE_SQL,
                rec.getBarnLocation(),
                rec.getBarnName(),
                rec.getPublicNotes(),
                rec.getPersonalNotes(),
                rec.getFarmId(),
                rec.getAddressId(),
                rec.getCreated(),
                rec.getUpdated(),
                rec.getCreatedBy(),
                rec.getUpdatedBy(),
                rec.getModificationNum(),
                rec.getActive(),
                rec.getSiteLatitude(),
                rec.getSiteLongitude(),
                rec.getId());
    }

    @Override
    public void deleteByCustomer(final Long customerId) {
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    @Override
    public long findNextValidId() {
        // The sequence name comes from SequenceEnum.BARNS, so ids for barns come only from that
        // sequence.
        return databaseDao.nextSequenceId(SequenceEnum.BARNS.getSequenceName());
    }
}
