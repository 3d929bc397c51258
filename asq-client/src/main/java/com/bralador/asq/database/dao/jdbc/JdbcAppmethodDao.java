/*
 * Reads and writes application methods in the appmethods table and lists them by type, comparing
 * the type's code with appmethod_pre_post. Plain lookups go through JdbcTemplate with positional
 * parameters, and the multi-detergent lookup uses NamedParameterJdbcTemplate so that a list of ids
 * can fill an IN clause. The pre and post variants fix the type and delegate to getAppMethods or
 * getAppMethodsForDetergent. Detergent queries join app2dets to add each link's status and
 * detergent id for QuotationDetergentApplicationMethodMapper.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.model.enumeration.ApplicationMethodTypeEnum;
import com.bralador.asq.database.dao.AppmethodDao;
import com.bralador.asq.database.dao.jdbc.mappers.AppmethodMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationDetergentApplicationMethodMapper;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("appmethodDao")
public class JdbcAppmethodDao implements AppmethodDao {

    private static final String INSERT_SQL =
        "INSERT INTO appmethods (appmethod_id, translation_key_id, appmethod_pre_post) " +
            "VALUES (?, ?, ?)";

    private static final String UPDATE_SQL =
        "UPDATE appmethods " +
            "SET translation_key_id = ?, appmethod_pre_post = ? " +
            "WHERE appmethod_id = ?";

    private static final String SELECT_ALL_RECORDS_SQL =
        "SELECT * " +
            "FROM appmethods " +
            "ORDER BY appmethod_id";

    private static final String SELECT_BY_ID_SQL =
        "SELECT * " +
            "FROM appmethods " +
            "WHERE appmethod_id = ?";

    private static final String SELECT_APPMETHODS_SQL =
        "SELECT appmethods.* " +
            "FROM appmethods " +
            "WHERE appmethod_pre_post = ? " +
            "ORDER BY appmethod_id";

    /**
     * The WHERE test on ad.app2det_detergent_id drops methods with no app2dets row for the
     * detergent, so every result row carries that detergent's link status.
     */
    private static final String SELECT_APPMETHODS_FOR_DETERGENT_SQL =
        "SELECT a.*, ad.app2det_status, app2det_detergent_id " +
            "FROM appmethods a " +
            "LEFT JOIN app2dets ad ON a.appmethod_id = ad.app2det_appmethod_id " +
            "WHERE a.appmethod_pre_post = ? " +
            "AND ad.app2det_detergent_id = ? " +
            "ORDER BY a.appmethod_id";

    /**
     * Same shape as the single-detergent query, but for many ids at once; a method linked to two
     * of the given detergents appears twice, once per link.
     */
    private static final String SELECT_APPMETHODS_FOR_DETERGENTS_SQL =
        "SELECT a.*, ad.app2det_status, app2det_detergent_id " +
            "FROM appmethods a " +
            "LEFT JOIN app2dets ad ON a.appmethod_id = ad.app2det_appmethod_id " +
            "WHERE a.appmethod_pre_post = :applicationMethodType " +
            "AND ad.app2det_detergent_id in (:detergentIds) " +
            "ORDER BY a.appmethod_id";


    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private NamedParameterJdbcTemplate namedJdbcTemplate;

    /**
     * The caller supplies appmethod_id, and the same id is returned.
     */
    @Override
    public Long insert(Appmethod record) {

        Object[] objects = new Object[]{
            record.getAppmethodId(),
            record.getTranslationKeyId(),
            record.getAppmethodPrePost()
        };

        jdbcTemplate.update(INSERT_SQL, objects);

        return record.getAppmethodId();
    }

    /**
     * Rewrites the translation key and the pre/post code of the method matched by appmethod_id,
     * and returns the changed-row count, which is 0 for an unknown id.
     */
    @Override
    public int update(Appmethod record) {
        return jdbcTemplate.update(
            UPDATE_SQL,
            record.getTranslationKeyId(),
            record.getAppmethodPrePost(),
            record.getAppmethodId());
    }

    /**
     * Returns null on any DataAccessException, including a missing id, and logs the cause at debug
     * level.
     */
    @Override
    public Appmethod findById(Long id) {
        try {
            return jdbcTemplate.queryForObject(
                SELECT_BY_ID_SQL,
                new AppmethodMapper(),
                id);

        } catch (DataAccessException e) {
            log.debug("Failed to fetch Appmethod with ID: {}", id, e);
            return null;
        }
    }

    @Override
    public List<Appmethod> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new AppmethodMapper());
    }

    /**
     * Binds the enum's code, not the enum itself, as the only parameter, and rows come back
     * ordered by appmethod_id; a null type throws NullPointerException before any query runs.
     */
    @Override
    public List<Appmethod> getAppMethods(ApplicationMethodTypeEnum applicationMethodType) {
        return jdbcTemplate.query(
            SELECT_APPMETHODS_SQL,
            new AppmethodMapper(),
            applicationMethodType.getCode());
    }

    @Override
    public List<Appmethod> getPreMethods() {
        return getAppMethods(ApplicationMethodTypeEnum.APPMETHOD_PRE);
    }

    @Override
    public List<Appmethod> getPostMethods() {
        return getAppMethods(ApplicationMethodTypeEnum.APPMETHOD_POST);
    }

    /**
     * Calls detergent.getDetergentId(), so a null detergent fails before any SQL runs; a detergent
     * with no app2dets rows for this type gives an empty list.
     */
    @Override
    public List<QuotationDetergentApplicationMethod> getAppMethodsForDetergent(
        ApplicationMethodTypeEnum applicationMethodType,
        Detergent detergent
    ) {
        return jdbcTemplate.query(
            SELECT_APPMETHODS_FOR_DETERGENT_SQL,
            new QuotationDetergentApplicationMethodMapper(),
            applicationMethodType.getCode(),
            detergent.getDetergentId());
    }

    /**
     * MapSqlParameterSource binds the list under detergentIds, and NamedParameterJdbcTemplate
     * expands it to one placeholder per element, so for example [4, 8] becomes IN (?, ?). Results
     * are ordered only by appmethod_id, so rows for different detergents interleave.
     */
    @Override
    public List<QuotationDetergentApplicationMethod> getAppMethodsForDetergents(
        ApplicationMethodTypeEnum applicationMethodType,
        List<Long>detergentIds
    ) {
        MapSqlParameterSource inQueryParams = new MapSqlParameterSource();
        inQueryParams.addValue("applicationMethodType", applicationMethodType.getCode());
        inQueryParams.addValue("detergentIds", detergentIds);

        return namedJdbcTemplate.query(
            SELECT_APPMETHODS_FOR_DETERGENTS_SQL,
            inQueryParams,
            new QuotationDetergentApplicationMethodMapper());
    }

    @Override
    public List<QuotationDetergentApplicationMethod> getPreMethodsForDetergent(Detergent detergent) {
        return getAppMethodsForDetergent(ApplicationMethodTypeEnum.APPMETHOD_PRE, detergent);
    }

    @Override
    public List<QuotationDetergentApplicationMethod> getPostMethodsForDetergent(Detergent detergent) {
        return getAppMethodsForDetergent(ApplicationMethodTypeEnum.APPMETHOD_POST, detergent);

    }
}
