/*
 * Stores quotation systems in the systems table through an injected JdbcTemplate, with ids
 * supplied by the caller. Inserts and updates write status and translation key but bind
 * system_super_id as NULL in both statements. Listing returns every row in database order, and
 * lookup by id returns null on any data access failure.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SystemDao;
import com.bralador.asq.database.dao.jdbc.mappers.SystemMapper;
import com.bralador.asq.database.entities.QuotationSystem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcSystemDao implements SystemDao {

    private static final String INSERT_SQL = "INSERT INTO systems (system_id, system_super_id, system_status, translation_key_id) VALUES (?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE systems SET system_super_id = ?, system_status = ?, translation_key_id = ? WHERE system_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM systems";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM systems WHERE system_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(QuotationSystem record) {
        // The second element is a literal null, so no super-system value from the record is
        // written.
        Object[] objects = new Object[]{record.getSystemId(), null, record.getSystemStatus(), record.getTranslationKeyId()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getSystemId();
    }

    @Override
    public int update(QuotationSystem record) {
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{null, record.getSystemStatus(), record.getTranslationKeyId(), record.getSystemId()});
    }

    @Override
    public List<QuotationSystem> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SystemMapper());
    }

    @Override
    public QuotationSystem findById(Long id) {
        QuotationSystem record = null;
        try {
            // queryForObject throws when no row or more than one row matches; the catch leaves
            // record null, e.g. findById(9) with no system 9 returns null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new SystemMapper(), new Object[]{id});
        } catch (DataAccessException e) {
        } // in this case, null shall be returned
        return record;
    }


}
