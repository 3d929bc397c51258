/*
 * Reads and writes asq_sfc_task_statuses rows with JdbcTemplate and SfcTaskStatusMapper. It keeps
 * the caller's id on insert and writes translation key and description by id on update. Single-row
 * lookups give null on failure, and full listings come back in id order.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SfcTaskStatusDao;
import com.bralador.asq.database.dao.jdbc.mappers.SfcTaskStatusMapper;
import com.bralador.asq.database.entities.SfcTaskStatus;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository(value = "sfcTaskStatusDao")
public class JdbcSfcTaskStatusDao implements SfcTaskStatusDao {

    private static final String INSERT_SQL = //
            "INSERT INTO asq_sfc_task_statuses (id, translation_key_id, description) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = //
            "UPDATE asq_sfc_task_statuses SET translation_key_id = ?, description = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_sfc_task_statuses ORDER BY id";
    private static final String SELECT_BY_ID_SQL = //
            "SELECT * FROM asq_sfc_task_statuses WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** {@inheritDoc} */
    @Override
    public Long insert(final SfcTaskStatus record) {
        // These values bind in INSERT_SQL's column order: id first, then translation_key_id, then
        // description.
        Object[] objects = new Object[] { record.getId(), record.getTranslationKeyId(),
                record.getDescription() };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    /** {@inheritDoc} */
    @Override
    public int update(final SfcTaskStatus record) {
        // The id fills the trailing WHERE placeholder. The return value counts the updated rows,
        // so an id with no row gives 0.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[] { record.getTranslationKeyId(), record.getDescription(), record.getId() });
    }

    /** {@inheritDoc} */
    @Override
    public SfcTaskStatus findById(final Long id) {
        SfcTaskStatus record = null;
        try {
            // The id array comes before the mapper here, matching the JdbcSfcTaskModuleDao call.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id },
                    new SfcTaskStatusMapper());
        } catch (DataAccessException dae) {
        }
        // record stays null when no row matches, when more than one does, or when the query raises
        // any other DataAccessException.
        return record;
    }

    /** {@inheritDoc} */
    @Override
    public List<SfcTaskStatus> getAllRecords() {
        // The result is ordered by id and is empty, not null, when the table holds no statuses.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SfcTaskStatusMapper());
    }

}
