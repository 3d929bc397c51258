/*
 * Stores and reads rows of asq_custom_additional_articles through Spring's JdbcTemplate, with
 * NamedParameterJdbcTemplate used for the one list-bound statement. When a record has no id,
 * insert takes one from a named database sequence through DatabaseDao. Both insert and update
 * stamp the record's updated field with the current time before binding it. Two row mappers split
 * the reads: the full mapper serves the queries that left-join asq_entity_types to add entity type
 * columns, and the simple mapper serves plain single-table selects. Single-row lookups turn any
 * DataAccessException into a debug log and a null result.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.CustomAdditionalArticleDao;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.jdbc.mappers.CustomAdditionalArticleMapper;
import com.bralador.asq.database.dao.jdbc.mappers.CustomAdditionalArticleSimpleMapper;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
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

@Repository("customAdditionalArticleDao")
@Slf4j
public class JdbcCustomAdditionalArticleDao implements CustomAdditionalArticleDao {

    /**
     * Column order here must match the order of the objects array built in insert, because the
     * values are bound by position.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_custom_additional_articles (id, entity_type_id, article_number, article_name, article_price, updated, active) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?)";

    /**
     * The id is bound last, after the five SET values. entity_type_id is not in the SET list, so
     * an article keeps the entity type it was inserted with.
     */
    private static final String UPDATE_SQL = "UPDATE asq_custom_additional_articles SET article_number = ?, article_name = ?, article_price = ?, updated = ?, active = ? WHERE id = ? ";

    /**
     * Rows are not removed, only marked inactive. The named list parameter is expanded into one
     * placeholder per id, so a list of three ids becomes IN (?, ?, ?).
     */
    private static final String DELETE_ACTIVE_BY_IDS_SQL = "UPDATE asq_custom_additional_articles SET active = false WHERE id IN (:ids) ";

    private static final String DELETE_BY_ID_SQL = "DELETE FROM asq_custom_additional_articles WHERE id = ?";
    
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_custom_additional_articles";
    
    /**
     * This select has no join, so it returns only the table's own columns, which is the shape the
     * simple mapper reads.
     */
    private static final String SELECT_ALL_SIMPLE_RECORDS_SQL = "SELECT * FROM asq_custom_additional_articles "
            + " ORDER BY id";
    /**
     * The LEFT JOIN keeps articles whose entity_type_id has no match in asq_entity_types. For
     * those articles, ENTITY_TYPE and ENTITY_TRANSLATION_KEY_ID come back null.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT acaa.*, aet.type AS ENTITY_TYPE, aet.translation_key_id AS ENTITY_TRANSLATION_KEY_ID "
            + "FROM asq_custom_additional_articles acaa "
            + "LEFT JOIN asq_entity_types aet ON acaa.entity_type_id = aet.id "
            + "ORDER BY acaa.id";
    
    private static final String SELECT_ALL_ACTIVE_RECORDS_SQL = "SELECT acaa.*, aet.type AS ENTITY_TYPE, aet.translation_key_id AS ENTITY_TRANSLATION_KEY_ID "
            + "FROM asq_custom_additional_articles acaa "
            + "LEFT JOIN asq_entity_types aet ON acaa.entity_type_id = aet.id "
            + "WHERE acaa.active = true "
            + "ORDER BY acaa.id";

    private static final String SELECT_ALL_ACTIVE_RECORDS_BY_ENTITY_TYPE_SQL = "SELECT * FROM asq_custom_additional_articles WHERE entity_type_id = ? AND active = true";

    private static final String SELECT_ALL_ACTIVE_RECORDS_BY_ARTICLE_NUMBER_AND_ENTITY_TYPE_SQL = "SELECT * FROM asq_custom_additional_articles WHERE article_number = ? AND entity_type_id = ? AND active = true";

    private static final String SELECT_ALL_RECORDS_BY_ARTICLE_NUMBER_AND_ENTITY_TYPE_SQL = "SELECT * FROM asq_custom_additional_articles WHERE article_number = ? AND entity_type_id = ?";

    /**
     * Unlike SELECT_BY_ID_SQL below, this matches inactive rows too.
     */
    private static final String SELECT_BY_ID = "SELECT * FROM asq_custom_additional_articles WHERE id = ?";
    
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_custom_additional_articles WHERE id = ? AND active = true";

    /**
     * Yields the largest id plus one, or 1 on an empty table because coalesce turns the null max
     * into 0. For example, ids 3 and 7 give 8.
     */
    private static final String SELECT_NEXT_VALID_ID = "SELECT coalesce(max(id), 0) + 1 FROM asq_custom_additional_articles";
    
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(CustomAdditionalArticle record) {
        // Only a missing id is filled from the sequence, so an id set by the caller is written as
        // given.
        if(record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.CUSTOM_ADDITIONAL_ARTICLES.getSequenceName()));
        }
        // The timestamp is set on the caller's object, so the caller sees the new updated value
        // after the call.
        record.setUpdated(new Date());
        Object[] objects = {record.getId(), record.getEntityTypeId(), record.getArticleNumber(), record.getArticleName(), 
            record.getArticlePrice(), record.getUpdated(), record.isActive()};

        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(CustomAdditionalArticle record) {
        record.setUpdated(new Date());
        // Returns the number of rows changed, which is 0 when no row has the record's id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{record.getArticleNumber(), record.getArticleName(),
            record.getArticlePrice(), record.getUpdated(), record.isActive(), record.getId()});
    }


    @Override
    public void delete(CustomAdditionalArticle record) {
        jdbcTemplate.update(DELETE_BY_ID_SQL, new Object[]{record.getId()});
    }

    @Override
    public List<CustomAdditionalArticle> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new CustomAdditionalArticleMapper());
    }

    @Override
    public CustomAdditionalArticle findById(Long id) {
        try {
            // queryForObject throws when there is no row or more than one, and both cases are
            // caught here and give null. Inactive rows also give null because the query filters on
            // active.
            return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new CustomAdditionalArticleSimpleMapper(), id);
        } catch (DataAccessException de) {
            log.debug("Failed to fetch CustomAdditionalArticle with ID: {}", id, de);
        }
        return null;
    }

    @Override
    public CustomAdditionalArticle getById(Long id) {
        try {
            // This lookup behaves like findById, except that it also finds rows whose active flag
            // is false.
            return jdbcTemplate.queryForObject(SELECT_BY_ID, new CustomAdditionalArticleSimpleMapper(), id);
        } catch (DataAccessException de) {
            log.debug("Failed to fetch CustomAdditionalArticle with ID: {}", id, de);
        }
        return null;
    }
    

    @Override
    public long findNextValidId() {
        // The Long result is unboxed into the primitive long return.
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID, Long.class);
    }

    @Override
    public List<CustomAdditionalArticle> getAllActiveRecords() {
        return jdbcTemplate.query(SELECT_ALL_ACTIVE_RECORDS_SQL, new CustomAdditionalArticleMapper());
    }

    @Override
    public List<CustomAdditionalArticle> getAllActiveRecordByEntityTypeId(Long entityTypeId) {
        // Returns an empty list when nothing matches. The simple mapper is used because this query
        // has no join.
        return jdbcTemplate.query(SELECT_ALL_ACTIVE_RECORDS_BY_ENTITY_TYPE_SQL, new CustomAdditionalArticleSimpleMapper(), entityTypeId);
    }

    @Override
    public CustomAdditionalArticle getActiveByArticleNumberAndEntityType(String articleNumber, Long entityTypeId) {
        try {
            // Both no match and more than one active match end in the catch below, so a null
            // result does not tell the caller which of the two happened.
            return jdbcTemplate.queryForObject(SELECT_ALL_ACTIVE_RECORDS_BY_ARTICLE_NUMBER_AND_ENTITY_TYPE_SQL, 
                new CustomAdditionalArticleSimpleMapper(), articleNumber, entityTypeId);
        } catch(DataAccessException de) {
            log.debug("Failed to fetch CustomAdditionalArticle with ARTICLE_NUMBER: {} and ENTITY_TYPE_ID: {}", articleNumber, entityTypeId, de);
        }
        return null;
    }

    @Override
    public CustomAdditionalArticle getByArticleNumberAndEntityType(String articleNumber, Long entityTypeId) {
        try {
            // Inactive rows are included, so any article number and entity type pair that matches
            // several rows in any state gives null.
            return jdbcTemplate.queryForObject(SELECT_ALL_RECORDS_BY_ARTICLE_NUMBER_AND_ENTITY_TYPE_SQL, 
                new CustomAdditionalArticleSimpleMapper(), articleNumber, entityTypeId);
        } catch(DataAccessException de) {
            log.debug("Failed to fetch CustomAdditionalArticle with ARTICLE_NUMBER: {} and ENTITY_TYPE_ID: {}", articleNumber, entityTypeId, de);
        }
        return null;
    }

    @Override
    public void deleteBackupRecords() {
        // Removes every row, whether active or not.
        jdbcTemplate.update(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public List<CustomAdditionalArticle> getBackupRecords() {
        // Returns every row regardless of the active flag, ordered by id and without the joined
        // entity type columns.
        return jdbcTemplate.query(SELECT_ALL_SIMPLE_RECORDS_SQL, new CustomAdditionalArticleSimpleMapper());
    }

    @Override
    public void deleteActiveRecordsByIds(List<Long> ids) {
        MapSqlParameterSource inQueryParams = new MapSqlParameterSource();
        // The key "ids" must match the :ids name in DELETE_ACTIVE_BY_IDS_SQL.
        inQueryParams.addValue("ids", ids);

        namedJdbcTemplate.update(DELETE_ACTIVE_BY_IDS_SQL, inQueryParams);
    }
    
}
