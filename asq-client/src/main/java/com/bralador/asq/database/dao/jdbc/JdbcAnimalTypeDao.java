/*
 * Reads and writes animal types in asq_animal_types through JdbcTemplate, with one statement per
 * method. getAllRecords returns rows ordered by id, and findById turns a lookup failure into a
 * null result after logging a warning.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.AnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.AnimalTypeMapper;
import com.bralador.asq.database.entities.AnimalType;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("animalTypeDao")
public class JdbcAnimalTypeDao implements AnimalTypeDao {

    private static final String INSERT_SQL =
        "INSERT INTO asq_animal_types " +
            "(id, translation_key_id, description, default_animal_type) " +
            "VALUES (?, ?, ?, ?)";

    private static final String UPDATE_SQL =
        "UPDATE asq_animal_types " +
            "SET translation_key_id = ?, description = ?, default_animal_type = ? " +
            "WHERE id = ?";

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_animal_types ORDER BY id";

    private static final String SELECT_BY_ID_SQL =
        "SELECT * " +
            "FROM asq_animal_types " +
            "WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The row takes its id from the record, so the caller must assign it first, and that same id
     * is returned.
     */
    @Override
    public Long insert(AnimalType record) {

        jdbcTemplate.update(
            INSERT_SQL,
            record.getId(),
            record.getTranslationKeyId(),
            record.getDescription(),
            record.getDefaultAnimalType());

        return record.getId();
    }

    /**
     * Returns the number of rows changed, which is 0 when no animal type has the record's id; the
     * id itself is never rewritten.
     */
    @Override
    public int update(AnimalType record) {
        return jdbcTemplate.update(
            UPDATE_SQL,
            record.getTranslationKeyId(),
            record.getDescription(),
            record.getDefaultAnimalType(),
            record.getId());
    }

    @Override
    public List<AnimalType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new AnimalTypeMapper());
    }

    /**
     * Any DataAccessException, including no matching row, leaves result null. Only the exception
     * message is logged, not its stack trace.
     */
    @Override
    public AnimalType findById(Long id) {
        AnimalType result = null;
        try {

            result = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new AnimalTypeMapper(), id);

        } catch (DataAccessException exception) {
            log.warn("No result found for ID {}. {}", id, exception.getMessage());
        }

        return result;
    }
}
