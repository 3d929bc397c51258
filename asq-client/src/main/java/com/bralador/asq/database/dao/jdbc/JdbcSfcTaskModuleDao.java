/*
 * Reads and writes asq_sfc_task_modules rows with JdbcTemplate and SfcTaskModuleMapper. insert
 * keeps the caller's id, and update rewrites the translation key and description by id. findById
 * returns null when the lookup fails, and getAllRecords lists rows in id order.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SfcTaskModuleDao;
import com.bralador.asq.database.dao.jdbc.mappers.SfcTaskModuleMapper;
import com.bralador.asq.database.entities.SfcTaskModule;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository(value = "sfcTaskModuleDao")
public class JdbcSfcTaskModuleDao implements SfcTaskModuleDao {

    private static final String INSERT_SQL = //
            "INSERT INTO asq_sfc_task_modules (id, translation_key_id, description) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = //
            "UPDATE asq_sfc_task_modules SET translation_key_id = ?, description = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_sfc_task_modules ORDER BY id";
    private static final String SELECT_BY_ID_SQL = //
            "SELECT * FROM asq_sfc_task_modules WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** {@inheritDoc} */
    @Override
    public Long insert(final SfcTaskModule record) {
        // The argument order must match INSERT_SQL's column list: id, translation_key_id,
        // description.
        Object[] objects = new Object[] { record.getId(), record.getTranslationKeyId(),
                record.getDescription() };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    /** {@inheritDoc} */
    @Override
    public int update(final SfcTaskModule record) {
        // The id is bound last because it fills the WHERE clause. The result is the count of
        // changed rows, which is 0 for an unknown id.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[] { record.getTranslationKeyId(), record.getDescription(), record.getId() });
    }

    /** {@inheritDoc} */
    @Override
    public SfcTaskModule findById(final Long id) {
        SfcTaskModule record = null;
        try {
            // This overload takes the argument array before the mapper, the reverse of
            // JdbcServiceTypeDao's call; both bind id to the single placeholder.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id },
                    new SfcTaskModuleMapper());
        } catch (DataAccessException dae) {
        }
        // Null reaches the caller both when no row matches and when the query fails, because the
        // catch block discards the exception.
        return record;
    }

    /** {@inheritDoc} */
    @Override
    public List<SfcTaskModule> getAllRecords() {
        // Rows are sorted by id, and an empty table gives an empty list rather than null.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SfcTaskModuleMapper());
    }

}
