/*
 * Writes, lists and clears rows of the sty2typs table through a Spring-injected JdbcTemplate,
 * binding each record's parent style id, type id and order number positionally into fixed SQL.
 * Rows are only added one at a time or removed all together. Update and findById throw
 * UnsupportedOperationException, so no single row is ever changed or looked up by key.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.Sty2typDao;
import com.bralador.asq.database.dao.jdbc.mappers.Sty2typSimpleMapper;
import com.bralador.asq.database.entities.Sty2typ;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("sty2typDao")
public class JdbcSty2typDao implements Sty2typDao {
    
    private static final String INSERT_SQL = "INSERT INTO sty2typs (sty2typ_parent_style_id, sty2typ_type_id, sty2typ_ordnum) VALUES (?, ?, ?)";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM sty2typs";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM sty2typs";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Override
    public Long insert(Sty2typ record) {
        Object[] objects = new Object[]{record.getParentStyleId(), record.getTypeId(), record.getSty2typOrdnum()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the constant 1 whatever row was written; a failed insert surfaces as the
        // template's exception, not as a different return value.
        return 1L;
    }

    @Override
    public int update(Sty2typ record) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public Sty2typ findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<Sty2typ> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new Sty2typSimpleMapper());
    }

    @Override
    public void deleteAllRecord() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
    
}
