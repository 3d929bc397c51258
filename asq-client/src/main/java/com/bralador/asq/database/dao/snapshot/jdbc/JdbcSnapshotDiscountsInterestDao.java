/*
 * Persists and reads the discount and interest settings of a snapshot in
 * asq_snapshot_discounts_interests, converting rows to SnapshotDiscountsInterest objects with
 * SnapshotDiscountsInterestMapper over JdbcTemplate. Insert fills a missing id from the sequence
 * supplied by DatabaseDao and returns it. Lookups go by row id, by snapshot, or by snapshot
 * together with a discount-interest type, and deletes cover either the whole table or the
 * snapshots reached through one parent site's quotations.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotDiscountsInterestDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotDiscountsInterestMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotDiscountsInterest;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotDiscountsInterestDao")
public class JdbcSnapshotDiscountsInterestDao implements SnapshotDiscountsInterestDao {

    private final static Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotDiscountsInterestDao.class);

    private final static String SELECT_BY_ID_SQL = "SELECT * " + "FROM asq_snapshot_discounts_interests "
            + "WHERE id = ?";

    private final static String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * " + "FROM asq_snapshot_discounts_interests "
            + "WHERE snapshot_id = ?";

    /**
     * A snapshot id plus a discount_interest_type selects the entries; arguments bind in that
     * order.
     */
    private final static String SELECT_BY_PK_SQL = "SELECT * " + "FROM asq_snapshot_discounts_interests "
            + "WHERE snapshot_id = ?"
            + " AND discount_interest_type = ?";

    /**
     * Eight columns, matched by position with the eight values built in insert.
     */
    private final static String INSERT_SQL = "INSERT INTO asq_snapshot_discounts_interests ("
            + "id, snapshot_id, discount_interest_type, show_discount, discount, interest, dealer_flag, fixed_discount"
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Follows parent site to quotations to snapshots, then deletes this table's rows for those
     * snapshots.
     */
    private final static String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_snapshot_discounts_interests di WHERE di.snapshot_id IN ("
            + "SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN ("
            + "SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?"
            + "))";

    private final static String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_discounts_interests";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_DISCOUNTS_INTEREST.getSequenceName());
    }

    @Override
    public SnapshotDiscountsInterest findById(Long id) {
        LOGGER.debug("calling SnapshotDiscountsInterest findById(id: {})", id);
        // Throws EmptyResultDataAccessException when no row has this id, rather than returning
        // null.
        return jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new Object[] {id},
                new SnapshotDiscountsInterestMapper());
    }

    @Override
    public List<SnapshotDiscountsInterest> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotDiscountsInterest findById(id: {})", id);
        // All entries of the snapshot, or an empty list if there are none.
        return jdbcTemplate.query(
                SELECT_BY_SNAPSHOT_ID_SQL,
                new Object[] {id},
                new SnapshotDiscountsInterestMapper());
    }

    @Override
    public List<SnapshotDiscountsInterest> findByDataPk(Long snapshotId, Integer discountInterestType) {

        LOGGER.debug("calling SnapshotDiscountsInterest findByDataPk(snapshotId: {}, discountInterestType: {})",
                snapshotId, discountInterestType);
        // A null discountInterestType binds as SQL NULL, and "= NULL" matches no row, so the list
        // comes back empty.
        return jdbcTemplate.query(
                SELECT_BY_PK_SQL,
                new Object[] {snapshotId, discountInterestType},
                new SnapshotDiscountsInterestMapper());
    }

    @Override
    public Long insert(SnapshotDiscountsInterest record) {

        LOGGER.debug("calling SnapshotDiscountsInterest insert({})", record);
        // The sequence is queried only for a null id, and the new id is stored into the caller's
        // record before the insert.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }

        Object[] objects = new Object[] {
                record.getId(),
                record.getSnapshotId(),
                record.getDiscountInterestType(),
                record.getShowDiscount(),
                record.getDiscount(),
                record.getInterest(),
                record.getDealerFlag(),
                record.getFixedDiscount()
        };
        // The affected-row count from update is not used; the method reports the record's id
        // instead.
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(SnapshotDiscountsInterest record) {
        return 0;
    }

    @Override
    public List<SnapshotDiscountsInterest> getAllRecords() {
        return null;
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The argument is compared with quotation_parent_site_id, not with a column on this table.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[]{customerId});
    }

    @Override
    public void deleteAllRecords() {
        // Unfiltered delete of every row in the table.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
