/*
 * Stores typ2mods rows, each linking a parent type id to a model id with an order number, and
 * supports only inserting, listing all rows and deleting the whole table.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.Typ2modDao;
import com.bralador.asq.database.dao.jdbc.mappers.Typ2modSimpleMapper;
import com.bralador.asq.database.entities.Typ2mod;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcTyp2modDao implements Typ2modDao {

    private static final String INSERT_SQL = "INSERT INTO typ2mods (typ2mod_parent_type_id, typ2mod_model_id, typ2mod_ordnum) VALUES (?, ?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM typ2mods";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM typ2mods";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(Typ2mod record) {
        final Object[] objects = new Object[] { record.getParentTypeId(), record.getModelId(),
                record.getTyp2modOrdnum() };
        jdbcTemplate.update(INSERT_SQL, objects);
        // The constant 1 is returned rather than a key, since no id column is written.
        return (long) 1;
    }

    @Override
    public int update(Typ2mod record) {
        // Update and findById throw, so changing links means deleting all rows and inserting
        // again.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public Typ2mod findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<Typ2mod> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new Typ2modSimpleMapper());
    }

    @Override
    public void deleteAllRecord() {
        // Removes every row with one unparameterised statement.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

}
