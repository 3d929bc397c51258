/*
 * Stores translation keys, each carrying an entity type id, with ids supplied by the caller,
 * through JdbcTemplate and MdTranslationKeyMapper. Besides insert, update and reading all rows, it
 * finds one key by id and lists keys by entity type. The lookup by id returns null on any
 * data-access failure.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.MdTranslationKeyDao;
import com.bralador.asq.database.dao.jdbc.mappers.MdTranslationKeyMapper;
import com.bralador.asq.database.entities.MdTranslationKey;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("mdTranslationKeyDao")
public class JdbcMdTranslationKeyDao implements MdTranslationKeyDao {

    private static final String INSERT_SQL =
        "INSERT INTO asq_md_translation_keys (id, entity_type_id) VALUES (?, ?)";
    /**
     * Only the entity type can change. The id is the sole key.
     */
    private static final String UPDATE_SQL =
        "UPDATE asq_md_translation_keys SET entity_type_id = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_md_translation_keys";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_md_translation_keys WHERE id = ?";
    private static final String SELECT_BY_ENTITY_TYPE_SQL =
        "SELECT * FROM asq_md_translation_keys WHERE entity_type_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(MdTranslationKey record) {
        Object[] objects = new Object[] {
            record.getId(), record.getEntityTypeId()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id the caller supplied, not a generated key.
        return record.getId();
    }

    @Override
    public int update(MdTranslationKey record) {
        // Returns the number of rows changed, which is 0 for an unknown id.
        return jdbcTemplate.update(UPDATE_SQL, record.getEntityTypeId(), record.getId());
    }

    @Override
    public List<MdTranslationKey> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new MdTranslationKeyMapper());
    }

    @Override
    public MdTranslationKey findById(Long id) {
        MdTranslationKey record = null;
        // Any DataAccessException, including a missing row or a failed query, leads to a null
        // result.
        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new MdTranslationKeyMapper(), new Object[] {
                id
            });
        } catch (DataAccessException e) {
            //Nothing to do. If result not found, null is returned.
        }
        return record;
    }

    /**
     * Returns an empty list when no key has this entity type. Unlike findById, this method does
     * not catch query failures, so they reach the caller.
     */
    public List<MdTranslationKey> findByEntityType(Long entityTypeId) {
        return jdbcTemplate.query(SELECT_BY_ENTITY_TYPE_SQL, new MdTranslationKeyMapper(), new Object[] {
            entityTypeId
        });
    }
}
