/*
 * Stores and reads rows of the mod2gros table, each linking a parent model id to a grouping id
 * with an ordinal, through an injected JdbcTemplate. Only insert, reading all rows and deleting
 * all rows work; update and findById throw UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.Mod2groDao;
import com.bralador.asq.database.dao.jdbc.mappers.Mod2groSimpleMapper;
import com.bralador.asq.database.entities.Mod2gro;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation of Mod2groDao
 */
@Repository
public class JdbcMod2groDao implements Mod2groDao {

    /**
     * The three placeholders are bound by position from the array built in insert, so the column
     * order here must match that array's order.
     */
    private static final String INSERT_SQL = "INSERT INTO mod2gros " +
            "(mod2gro_parent_model_id, mod2gro_grouping_id, mod2gro_ordnum) " +
            "VALUES (?, ?, ?)";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM mod2gros";

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM mod2gros";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * No generated key -> always returns 1
     */
    @Override
    public Long insert(Mod2gro record) {
        Object[] objects = {
                record.getParentModelId(),
                record.getGroupingId(),
                record.getMod2groOrdnum()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return 1L;
    }

    @Override
    public int update(Mod2gro object) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public Mod2gro findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<Mod2gro> getAllRecords() {
        // A new mapper per call turns each row into a Mod2gro; an empty table yields an empty
        // list.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new Mod2groSimpleMapper());
    }

    @Override
    public void deleteAllRecord() {
        // execute runs the statement without parameters and reports no row count.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
