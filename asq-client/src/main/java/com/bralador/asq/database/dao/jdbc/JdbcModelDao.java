/*
 * Reads and writes rows of the models table using caller-supplied primary keys, and loads models
 * together with their groupings. Both list methods first load models through ModelMapper, then run
 * one join of all mod2gros rows with groupings and hand the already loaded model list to
 * Mod2groMapper. Spring caches their results under "allModels" and under "models" keyed by type
 * id, and nothing in this class evicts those caches when insert or update runs.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ModelDao;
import com.bralador.asq.database.dao.jdbc.mappers.Mod2groMapper;
import com.bralador.asq.database.dao.jdbc.mappers.ModelMapper;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationType;

import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation of ModelDao
 */
@Repository("modelDao")
public class JdbcModelDao implements ModelDao {

    private static final String INSERT_SQL = "INSERT INTO models " +
            "(model_id, model_status, translation_key_id) " +
            "VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE models SET " +
            "model_status = ?, translation_key_id = ? " +
            "WHERE model_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM models ORDER BY model_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM models " +
            "WHERE model_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * PK is given -> Parameter returned from method will be same as parameter
     */
    @Override
    public Long insert(Model record) {
        Object[] objects = {
                record.getModelId(),
                record.getModelStatus(),
                record.getTranslationKeyId()
        };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getModelId();
    }

    @Override
    public int update(Model object) {
        // Values are bound in UPDATE_SQL's order: status, translation key, then the id for the
        // WHERE clause; the returned count is 0 when no model has that id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{
                object.getModelStatus(),
                object.getTranslationKeyId(),
                object.getModelId()});
    }

    @Override
    public Model findById(Long id) {
        Model record = null;
        // queryForObject throws a DataAccessException subclass when zero rows or more than one row
        // match, and that exception is caught, so a missing id gives null; any other
        // DataAccessException also ends in null.
        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ModelMapper(), new Object[]{id});
        } catch (DataAccessException ignored) {
        }
        return record;
    }

    @Override
    @Cacheable("allModels")
    public List<Model> getAllRecords() {
        List<Model> models = jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ModelMapper());
        // The join reads every mod2gros row, not only those of the loaded models, ordered by
        // parent model id and then ordnum so each model's groupings arrive in their stored order.
        String allMod2grosSql = "SELECT mod2gros.*, groupings.* FROM mod2gros " +
                "LEFT JOIN groupings ON mod2gros.mod2gro_grouping_id = groupings.grouping_id " +
                "ORDER BY mod2gro_parent_model_id, mod2gro_ordnum";
        // The list returned by this query is not used; the mapper receives the models list when it
        // is constructed.
        jdbcTemplate.query(allMod2grosSql, new Mod2groMapper(models));
        return models;
    }

    /**
     * Get all for type ID
     * WARNING: ORDER BY model ID
     */
    @Override
    @Cacheable(value = "models", key = "#p0.typeId")
    public List<Model> getModelsForType(QuotationType type) {
        // The left join from typ2mods, filtered on the parent type id, selects the models linked
        // to that type; this ORDER BY is by model id, and the final order is set by the sort
        // below.
        String justModels = "SELECT typ2mods.*, models.*  " +
                "FROM typ2mods " +
                "LEFT JOIN models ON typ2mods.typ2mod_model_id = models.model_id " +
                "WHERE typ2mods.typ2mod_parent_type_id = ? " +
                "ORDER BY model_id ";
        Long typeId = type.getTypeId();
        List<Model> models = jdbcTemplate.query(justModels, new ModelMapper(), new Object[]{typeId});

        String allMod2grosSql = "SELECT mod2gros.*, groupings.* FROM mod2gros " +
                "LEFT JOIN groupings ON mod2gros.mod2gro_grouping_id = groupings.grouping_id " +
                "ORDER BY mod2gro_parent_model_id, mod2gro_ordnum";
        jdbcTemplate.query(allMod2grosSql, new Mod2groMapper(models));

        // ensure correct order
        models.sort(Comparator.comparing(Model::getOrdnum));

        return models;
    }

}
