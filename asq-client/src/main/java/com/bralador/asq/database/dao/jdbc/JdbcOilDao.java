/*
 * Inserts, updates and reads rows of the oils table, each linking a caller-given oil id to a
 * consumable id, through JdbcTemplate and OilBasicMapper. Lookup by id returns null when no single
 * row matches, and listing returns all oils ordered by id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.OilDao;
import com.bralador.asq.database.dao.jdbc.mappers.OilBasicMapper;
import com.bralador.asq.database.entities.Oil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation of OilDao
 */
@Repository
public class JdbcOilDao implements OilDao {

    private static final String INSERT_SQL = "INSERT INTO oils " +
            "(oil_id, oil_consumable_id) " +
            "VALUES (?, ?)";
    private static final String UPDATE_SQL = "UPDATE oils SET " +
            "oil_consumable_id = ? " +
            "WHERE oil_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM oils " +
            "ORDER BY oil_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM oils " +
            "WHERE oil_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * PK is given -> Parameter returned from method will be same as parameter
     */
    @Override
    public Long insert(Oil record) {
        Object[] objects = {
                record.getOilId(),
                record.getConsumableId()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getOilId();
    }

    @Override
    public int update(Oil object) {
        // The consumable id is bound first and the oil id last for the WHERE clause; the result is
        // the number of rows changed, which is 0 for an unknown id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{
                object.getConsumableId(),
                object.getOilId()});
    }

    @Override
    public Oil findById(Long id) {
        Oil record = null;
        try {
            // Zero or several matching rows make queryForObject throw a DataAccessException
            // subclass; the catch turns that, and any other DataAccessException, into a null
            // result.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new OilBasicMapper(), new Object[]{id});
        } catch (DataAccessException ignored) {
        }
        return record;
    }

    /**
     * Not using cache
     */
    @Override
    public List<Oil> getAllRecords() {
        // An empty table gives an empty list.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new OilBasicMapper());
    }

}
