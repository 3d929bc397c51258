/*
 * Persists params rows, each holding a caller-given id, translation key, ordinal, min and max,
 * parent system and measurement unit, through JdbcTemplate, and reads them back through
 * ParamMapper either by id or all ordered by param_id. Insert and update bind values by position,
 * so each array must follow the column order of its SQL statement.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ParamDao;
import com.bralador.asq.database.dao.jdbc.mappers.ParamMapper;
import com.bralador.asq.database.entities.Param;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation of ParamDao
 */
@Repository
public class JdbcParamDao implements ParamDao {

    /**
     * The seven placeholders match the array in insert one to one; getSystemId fills
     * parent_system_id and getMeasurementUnitId fills param_measurement_unit_id.
     */
    private static final String INSERT_SQL = "INSERT INTO params " +
            "(param_id, translation_key_id, param_ordnum, param_min, param_max, " +
            "parent_system_id, param_measurement_unit_id) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE params SET " +
            "translation_key_id = ?, param_ordnum = ?, param_min = ?, param_max = ?, " +
            "parent_system_id = ?, param_measurement_unit_id = ? " +
            "WHERE param_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM params " +
            "ORDER BY param_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM params " +
            "WHERE param_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * PK is given -> Parameter returned from method will be same as parameter
     */
    @Override
    public Long insert(Param record) {
        Object[] objects = {
                record.getParamId(),
                record.getTranslationKeyId(),
                record.getParamOrdnum(),
                record.getParamMin(),
                record.getParamMax(),
                record.getSystemId(),
                record.getMeasurementUnitId()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getParamId();
    }

    @Override
    public int update(Param object) {
        // The six data values come first and getParamId last to fill the WHERE placeholder; the
        // result is the count of rows changed, which is 0 for an unknown id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{
                object.getTranslationKeyId(),
                object.getParamOrdnum(),
                object.getParamMin(),
                object.getParamMax(),
                object.getSystemId(),
                object.getMeasurementUnitId(),
                object.getParamId()});
    }

    /**
     * Not using cache
     */
    @Override
    public List<Param> getAllRecords() {
        // Rows come back ordered by param_id; an empty table gives an empty list.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ParamMapper());
    }

    @Override
    public Param findById(Long id) {
        Param record = null;
        try {
            // Any DataAccessException, including the one for no row or several rows found, is
            // swallowed and null is returned, so callers have to check for null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ParamMapper(), new Object[]{id});
        } catch (DataAccessException ignored) {
        }
        return record;
    }
}
