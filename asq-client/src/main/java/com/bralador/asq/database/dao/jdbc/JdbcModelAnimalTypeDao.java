/*
 * Persists pairs of model id and animal type id in asq_models_animal_types through JdbcTemplate,
 * and reads them back either all at once or filtered by model id. Rows are written and read only
 * as whole pairs, so update and findById throw UnsupportedOperationException, and insert returns
 * null rather than an id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ModelAnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.ModelAnimalTypeMapper;
import com.bralador.asq.database.entities.ModelAnimalType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation of ModelAnimalTypeDao
 */
@Repository("modelAnimalTypeDao")
public class JdbcModelAnimalTypeDao implements ModelAnimalTypeDao {

    /**
     * The placeholders are bound by position from the array in insert: model id first, then animal
     * type id.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_models_animal_types (model_id, animal_type_id) " +
            "VALUES (?, ?)";

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_models_animal_types";

    private static final String SELECT_BY_MODEL_ID_SQL = "SELECT * FROM asq_models_animal_types WHERE model_id = ?";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_models_animal_types";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(ModelAnimalType record) {
        Object[] objects = {
                record.getModelId(),
                record.getAnimalTypeId()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        // No key is generated or read back, so the result carries no information about the
        // inserted row.
        return null;
    }

    @Override
    public int update(ModelAnimalType object) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public List<ModelAnimalType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ModelAnimalTypeMapper());
    }

    @Override
    public ModelAnimalType findById(Long id) {
        throw new UnsupportedOperationException("Not supported.");
    }

    /**
     * Delete all records
     */
    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public List<ModelAnimalType> findByModelId(Long modelId) {
        // The model id is bound as the single parameter; a model with no linked animal types
        // yields an empty list rather than null.
        return jdbcTemplate.query(SELECT_BY_MODEL_ID_SQL, new Object[]{modelId}, new ModelAnimalTypeMapper());
    }
}
