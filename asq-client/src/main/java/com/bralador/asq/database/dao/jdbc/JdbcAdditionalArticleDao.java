/*
 * Reads and writes asq_additional_articles rows with Spring's JdbcTemplate, binding positional
 * parameters in the exact column order of each SQL constant. Ids come from a database sequence
 * through DatabaseDao and are assigned in insert only when the record has none. Queries joined to
 * asq_entity_types are read with AdditionalArticleMapper, which receives the aliased entity type
 * columns, while single-table selects use AdditionalArticleSimpleMapper. The full list, the
 * quotation queries and the by-entity-type delete skip rows flagged system_dealer_price. The
 * entity type, article number and id selects, the by-customer delete and the full delete include
 * those rows.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.AdditionalArticleDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.AdditionalArticleMapper;
import com.bralador.asq.database.dao.jdbc.mappers.AdditionalArticleSimpleMapper;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * DAO class for AdditionalArticle domain model
 */
@Slf4j
@Repository("additionalArticleDao")
public class JdbcAdditionalArticleDao implements AdditionalArticleDao {

    /**
     * Twenty-one placeholders are bound by insert in this column order; a new column must be added
     * here and at the same position in insert's array.
     */
    private static final String INSERT_SQL =
            "INSERT INTO asq_additional_articles (" +
                    "id, " +
                    "quotation_id, " +
                    "entity_type_id, " +
                    "entity_id, " +
                    "article_number, " +
                    "article_name, " +
                    "article_quantity, " +
                    "article_price, " +
                    "delivery_interval, " +
                    "delivery_visits, " +
                    "frequency_unit_id, " +
                    "delivery_date, " +
                    "short_name, " +
                    "created, " +
                    "updated, " +
                    "group_id, " +
                    "original_entity_id, " +
                    "apply_discount, " +
                    "apply_interest, " +
                    "system_dealer_price, " +
                    "count_visits) VALUES (" +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * The column order differs from INSERT_SQL, with group_id before delivery_date and created and
     * updated last. Update's array follows this order and binds the id last for the WHERE clause.
     */
    private static final String UPDATE_SQL = "UPDATE asq_additional_articles SET " +
            "quotation_id = ?, " +
            "entity_type_id = ?, " +
            "entity_id = ?, " +
            "article_number = ?, " +
            "article_name = ?, " +
            "article_quantity = ?, " +
            "article_price = ?, " +
            "delivery_interval = ?, " +
            "delivery_visits = ?, " +
            "frequency_unit_id = ?, " +
            "group_id = ?, " +
            "delivery_date = ?, " +
            "short_name = ?, " +
            "original_entity_id = ?, " +
            "apply_discount = ?, " +
            "apply_interest = ?, " +
            "system_dealer_price = ?, " +
            "count_visits = ?, " +
            "created = ?, " +
            "updated = ? WHERE id = ?";

    private static final String DELETE_BY_ID_SQL = "DELETE FROM asq_additional_articles WHERE id = ?";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_additional_articles";
    /**
     * Clears one entity type while leaving its system dealer price rows in place.
     */
    private static final String DELETE_ALL_BY_ENTITY_TYPE_SQL = "DELETE FROM asq_additional_articles WHERE entity_type_id = ? AND system_dealer_price = false";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_additional_articles WHERE system_dealer_price = false ORDER BY id";
    /**
     * The joined entity type columns are aliased so AdditionalArticleMapper can read them; the
     * LEFT JOIN keeps articles whose entity type has no matching row.
     */
    private static final String SELECT_ALL_BY_QUOTATION_SQL = "SELECT aaa.*, aet.id AS ENTITY_TYPE_ID, aet.type AS ENTITY_TYPE, aet.translation_key_id AS ENTITY_TRANSLATION_KEY_ID " +
            "FROM asq_additional_articles aaa " +
            "LEFT JOIN asq_entity_types aet " +
            "ON aaa.entity_type_id = aet.id " +
            "WHERE aaa.quotation_id = ? AND aaa.system_dealer_price = false ORDER BY aaa.id";
    private static final String SELECT_ALL_BY_QUOTATION_AND_ENTITY_TYPE_SQL = "SELECT aaa.*, aet.id AS ENTITY_TYPE_ID, aet.type AS ENTITY_TYPE, aet.translation_key_id AS ENTITY_TRANSLATION_KEY_ID " +
            "FROM asq_additional_articles aaa " +
            "LEFT JOIN asq_entity_types aet " +
            "ON aaa.entity_type_id = aet.id " +
            "WHERE aaa.quotation_id = ? AND aaa.entity_type_id = ? AND aaa.system_dealer_price = false ORDER BY aaa.id";
    /**
     * Unlike the quotation queries, this one has no system_dealer_price filter, so those rows are
     * returned too.
     */
    private static final String SELECT_ALL_BY_ENTITY_TYPE_SQL = "SELECT aaa.*, aet.id AS ENTITY_TYPE_ID, aet.type AS ENTITY_TYPE, aet.translation_key_id AS ENTITY_TRANSLATION_KEY_ID " +
            "FROM asq_additional_articles aaa " +
            "LEFT JOIN asq_entity_types aet " +
            "ON aaa.entity_type_id = aet.id " +
            "WHERE aaa.entity_type_id = ? ORDER BY aaa.id";
    /**
     * Uses a named parameter so NamedParameterJdbcTemplate can expand the list into one
     * placeholder per id; results come highest id first.
     */
    private static final String SELECT_BY_ENTITY_TYPES_SQL = "SELECT aaa.*, aet.id AS ENTITY_TYPE_ID, aet.type AS ENTITY_TYPE, aet.translation_key_id AS ENTITY_TRANSLATION_KEY_ID " +
            "FROM asq_additional_articles aaa " +
            "LEFT JOIN asq_entity_types aet " +
            "ON aaa.entity_type_id = aet.id " +
            "WHERE aaa.entity_type_id IN (:entityTypeIds) ORDER BY aaa.id DESC";

    private static final String SELECT_BY_ARTICLE_NUMBER_ENTITY_TYPE_SQL = "SELECT aaa.*, aet.id AS ENTITY_TYPE_ID, aet.type AS ENTITY_TYPE, aet.translation_key_id AS ENTITY_TRANSLATION_KEY_ID " +
            "FROM asq_additional_articles aaa " +
            "LEFT JOIN asq_entity_types aet " +
            "ON aaa.entity_type_id = aet.id " +
            "WHERE aaa.article_number = ? AND aaa.entity_type_id = ? ORDER BY aaa.id DESC";

    /**
     * These two selects read only table columns, which is why their callers use the simple mapper.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_additional_articles WHERE id = ?";
    private static final String SELECT_BY_QUOTATION_SQL = "SELECT * FROM asq_additional_articles WHERE id = ? AND quotation_id = ?";

    /**
     * Deletes the articles of every quotation whose quotation_parent_site_id equals the bound
     * value, whatever their system_dealer_price flag.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_additional_articles aa " +
                    "WHERE aa.quotation_id IN " +
                    "(SELECT q.quotation_id " +
                    "FROM asq_quotations q " +
                    "WHERE q.quotation_parent_site_id = ?)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    /**
     * Assigns a sequence id and a creation date only to records without an id; a record that
     * already has an id keeps its own created value. The updated column is stored as the record
     * holds it, and the method returns the id that was written.
     */
    @Override
    public Long insert(AdditionalArticle record) {
        if (record.getId() == null) {
            record.setId(findNextValidId());
            record.setCreated(new Date());
        }

        Object[] objects = new Object[]{
                record.getId(),
                record.getQuotationId(),
                record.getEntityTypeId(),
                record.getEntityId(),
                record.getArticleNumber(),
                record.getArticleName(),
                record.getArticleQuantity(),
                record.getArticlePrice(),
                record.getDeliveryInterval(),
                record.getDeliveryVisits(),
                record.getFrequencyUnitId(),
                record.getDeliveryDate(),
                record.getShortName(),
                record.getCreated(),
                record.getUpdated(),
                record.getGroupId(),
                record.getOriginalEntityId(),
                record.isApplyDiscount(),
                record.isApplyInterest(),
                record.isSystemDealerPrice(),
                record.getCountVisits()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    /**
     * Stamps updated with the current time and writes every column, including created taken from
     * the record, so the record must carry the stored creation date to keep it. Returns the number
     * of affected rows, which is 0 when no row has the id.
     */
    @Override
    public int update(AdditionalArticle record) {
        record.setUpdated(new Date());
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[]{
                        record.getQuotationId(),
                        record.getEntityTypeId(),
                        record.getEntityId(),
                        record.getArticleNumber(),
                        record.getArticleName(),
                        record.getArticleQuantity(),
                        record.getArticlePrice(),
                        record.getDeliveryInterval(),
                        record.getDeliveryVisits(),
                        record.getFrequencyUnitId(),
                        record.getGroupId(),
                        record.getDeliveryDate(),
                        record.getShortName(),
                        record.getOriginalEntityId(),
                        record.isApplyDiscount(),
                        record.isApplyInterest(),
                        record.isSystemDealerPrice(),
                        record.getCountVisits(),
                        record.getCreated(),
                        record.getUpdated(),
                        record.getId()});
    }

    /**
     * Only the record's id is used.
     */
    @Override
    public void delete(AdditionalArticle record) {
        jdbcTemplate.update(DELETE_BY_ID_SQL, new Object[]{record.getId()});
    }

    @Override
    public List<AdditionalArticle> getAllRecords(Long quotationId, Long entityTypeId) {
        return jdbcTemplate.query(SELECT_ALL_BY_QUOTATION_AND_ENTITY_TYPE_SQL, new AdditionalArticleMapper(), new Object[]{quotationId, entityTypeId});
    }

    /**
     * Entity type ids are passed as one collection under the name used in
     * SELECT_BY_ENTITY_TYPES_SQL.
     */
    @Override
    public List<AdditionalArticle> getAllRecords(List<Long> entityTypeIds) {
        MapSqlParameterSource inQueryParams = new MapSqlParameterSource();
        inQueryParams.addValue("entityTypeIds", entityTypeIds);

        return namedJdbcTemplate.query(SELECT_BY_ENTITY_TYPES_SQL, inQueryParams, new AdditionalArticleMapper());
    }

    /**
     * Uses the simple mapper because this query has no join.
     */
    @Override
    public List<AdditionalArticle> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new AdditionalArticleSimpleMapper());
    }

    @Override
    public List<AdditionalArticle> getAllRecordsByQuotation(Long quotationId) {
        return jdbcTemplate.query(SELECT_ALL_BY_QUOTATION_SQL, new AdditionalArticleMapper(), new Object[]{quotationId});
    }

    @Override
    public List<AdditionalArticle> getAllRecordsByEntityType(Long entityTypeId) {
        return jdbcTemplate.query(SELECT_ALL_BY_ENTITY_TYPE_SQL, new AdditionalArticleMapper(), new Object[]{entityTypeId});
    }

    @Override
    public List<AdditionalArticle> getRecordByArticleNumber(final String articleNumber, final Long entityTypeId) {
        return jdbcTemplate.query(SELECT_BY_ARTICLE_NUMBER_ENTITY_TYPE_SQL, new AdditionalArticleMapper(), new Object[]{articleNumber, entityTypeId});
    }

    /**
     * queryForObject throws a DataAccessException subclass when no row or more than one row
     * matches. Any such failure is logged at debug level and turned into null, so null stands for
     * both a missing row and a failed query.
     */
    @Override
    public AdditionalArticle findById(Long id) {
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new AdditionalArticleSimpleMapper(), new Object[]{id});
        } catch (DataAccessException e) {
            log.debug("Failed to fetch AdditionalArticle with ID: {}", id, e);
        }
        return null;
    }

    /**
     * Same null-on-failure rule, but the id matches only within the given quotation.
     */
    @Override
    public AdditionalArticle findById(Long id, Long quotationId) {
        try {
            return jdbcTemplate.queryForObject(SELECT_BY_QUOTATION_SQL, new AdditionalArticleSimpleMapper(), new Object[]{id, quotationId});
        } catch (DataAccessException exc) {
            log.debug("Failed to fetch AdditionalArticle with ID: {}, QUOTATION_ID: {}", id, quotationId, exc);
        }
        return null;
    }

    /**
     * Removes every row, including the system dealer price rows that the by-entity-type delete
     * keeps.
     */
    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public void deleteAllRecords(Long entityTypeId) {
        jdbcTemplate.update(DELETE_ALL_BY_ENTITY_TYPE_SQL, new Object[]{entityTypeId});
    }

    /**
     * The argument is bound to quotation_parent_site_id in the subquery.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[]{customerId});
    }

    /**
     * Delegates to DatabaseDao with this table's sequence name; insert calls it for records
     * without an id.
     */
    @Override
    public long findNextValidId() {
        return databaseDao.nextSequenceId(SequenceEnum.ADDITIONAL_ARTICLES.getSequenceName());
    }
}
