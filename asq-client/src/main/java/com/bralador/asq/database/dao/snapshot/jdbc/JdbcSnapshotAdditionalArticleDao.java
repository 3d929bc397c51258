/*
 * Reads and writes the asq_snapshot_additional_articles table through an injected JdbcTemplate and
 * draws new ids from a database sequence via DatabaseDao. Every read builds a fresh
 * SnapshotAdditionalArticleMapper to turn rows into entities. insert gives the record an id when
 * it has none and then writes all nineteen columns. Deletes work either per parent site, reaching
 * article rows through quotations and snapshots, or across the whole table.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAdditionalArticleDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotAdditionalArticleMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotAdditionalArticle;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The explicit bean name lets other components inject this implementation by that name.
 */
@Repository("snapshotAdditionalArticleDao")
public class JdbcSnapshotAdditionalArticleDao implements SnapshotAdditionalArticleDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotAdditionalArticleDao.class);
    /**
     * Used with queryForObject, so exactly one row is expected for the id.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_snapshot_additional_articles WHERE id = ?";
    /**
     * Backs findByDataId, where the data id given is matched against snapshot_id.
     */
    private static final String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * FROM asq_snapshot_additional_articles WHERE snapshot_id = ?";
    /**
     * Both the row id and the snapshot id must match for a row to be returned.
     */
    private static final String SELECT_BY_PK_SQL = "SELECT * FROM asq_snapshot_additional_articles WHERE id = ? AND snapshot_id = ?";
    /**
     * The column order here must match the objects array in insert position by position; there are
     * nineteen columns and nineteen placeholders.
     */
    private static final String INSERT_SQL =
            "INSERT INTO asq_snapshot_additional_articles (id, snapshot_id, entity_type_id, entity_id, article_number, article_name, article_quantity, article_price, delivery_interval, delivery_visits, frequency_unit_id, delivery_date, short_name, group_id, original_entity_id, apply_discount, apply_interest, system_dealer_price, count_visits) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Resolves from the inside out: the parent site id selects quotations, those quotations select
     * snapshots, and every article row of those snapshots is deleted.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_snapshot_additional_articles aa "
                    + "WHERE aa.snapshot_id IN (SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";

    /**
     * There is no WHERE clause, so every row in the table is removed.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_additional_articles";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        // Each call takes the next value of the sequence named by the enum constant, so ids from
        // separate calls do not repeat within that sequence.
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_ADDITIONAL_ARTICLE.getSequenceName());
    }

    @Override
    public SnapshotAdditionalArticle findById(Long id) {
        LOGGER.debug("calling SnapshotAdditionalArticle findById({})", id);
        // Spring's queryForObject throws EmptyResultDataAccessException when no row matches and
        // IncorrectResultSizeDataAccessException when more than one does, rather than returning
        // null.
        return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {id}, new SnapshotAdditionalArticleMapper());
    }

    @Override
    public List<SnapshotAdditionalArticle> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotAdditionalArticle findById(id: {})", id);
        // JdbcTemplate.query returns an empty list, not null, when the snapshot has no articles.
        return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[] {id}, new SnapshotAdditionalArticleMapper());
    }

    @Override
    public List<SnapshotAdditionalArticle> findByDataPk(Long id, Long snapshotId) {
        LOGGER.debug("calling SnapshotAdditionalArticle findByDataPk(id: {}, snapshotId: {})", id, snapshotId);
        // The result is a list, so callers must handle zero or several matches.
        return jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[] { id, snapshotId }, new SnapshotAdditionalArticleMapper());
    }

    @Override
    public Long insert(SnapshotAdditionalArticle record) {
        LOGGER.debug("calling SnapshotAdditionalArticle insert({})", record);
        // A sequence value is drawn only when the id is null. An id the caller has already set is
        // written unchanged.
        if(record.getId() == null) {
            // The record is changed in place, so the caller's object holds the generated id after
            // the call.
            record.setId(findNextValidId());
        }
        // The order follows INSERT_SQL. For example, the sixteenth value, isApplyDiscount, fills
        // apply_discount. The three boolean flags are read through their is-getters.
        Object[] objects = new Object[] {
                record.getId(), record.getSnapshotId(), record.getEntityTypeId(), record.getEntityId(),
                record.getArticleNumber(), record.getArticleName(), record.getArticleQuantity(),
                record.getArticlePrice(), record.getDeliveryInterval(), record.getDeliveryVisits(),
                record.getFrequencyUnitId(), record.getDeliveryDate(), record.getShortName(),
                record.getGroupId(), record.getOriginalEntityId(), record.isApplyDiscount(),
                record.isApplyInterest(), record.isSystemDealerPrice(), record.getCountVisits()
        };
        // The affected row count returned by update is not used.
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id actually written, whether it came from the caller or from the sequence.
        return record.getId();
    }

    @Override
    public int update(SnapshotAdditionalArticle record) {
        return 0;
    }

    @Override
    public List<SnapshotAdditionalArticle> getAllRecords() {
        return null;
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // The customerId value is bound to the single placeholder, which the statement compares
        // with quotation_parent_site_id.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    @Override
    public void deleteAllRecords() {
        // execute runs the statement with no bound parameters, which is all the statement needs.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
