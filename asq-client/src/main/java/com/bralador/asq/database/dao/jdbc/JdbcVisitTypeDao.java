/*
 * Maintains maintenance visit types in asq_maintenance_visit_types and answers which types apply
 * to a system, to a model of a system, or to a frequency unit. Plain reads go to the base table
 * and alias its columns to the names that the v_maintenance_visit_types queries select, so one
 * VisitTypeMapper serves every query. Reads for a system join the view to
 * asq_maintenance_visit_types_systems, where a null model_id marks a link that applies to the
 * system as a whole. One lookup of initially allowed types is cached per system id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.VisitTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.VisitTypeMapper;
import com.bralador.asq.database.entities.VisitType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JdbcVisitTypeDao implements VisitTypeDao  {
    private static final String INSERT_SQL = "INSERT INTO asq_maintenance_visit_types (type_id, translation_key_id, visit_frequency, visit_frequency_unit_id, initial_visit_allowed, ordnum) VALUES (?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_maintenance_visit_types SET translation_key_id = ?, visit_frequency = ?, visit_frequency_unit_id = ?, initial_visit_allowed = ?, ordnum = ? WHERE type_id = ?";
    /**
     * The aliases give type_id and translation_key_id the labels VISIT_TYPE_ID and
     * visit_type_translation_key_id, the same column names the view queries below select, so a
     * single mapper reads both kinds of result.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT mvt.type_id AS VISIT_TYPE_ID, mvt.translation_key_id AS visit_type_translation_key_id, mvt.visit_frequency, mvt.visit_frequency_unit_id, mvt.initial_visit_allowed, mvt.ordnum FROM asq_maintenance_visit_types mvt ORDER BY mvt.type_id";
    private static final String SELECT_BY_ID_SQL = "SELECT mvt.type_id AS VISIT_TYPE_ID, mvt.translation_key_id AS visit_type_translation_key_id, mvt.visit_frequency, mvt.visit_frequency_unit_id, mvt.initial_visit_allowed, mvt.ordnum FROM asq_maintenance_visit_types mvt WHERE mvt.type_id = ?";
    /**
     * Although written as a LEFT JOIN, the WHERE conditions on amvts drop any type without a link
     * row. Only types linked to the system with no model and flagged initial_visit_allowed come
     * back.
     */
    private static final String SELECT_ALLOWED_VISITS_SQL = "SELECT vmvt.VISIT_TYPE_ID, vmvt.visit_type_translation_key_id, vmvt.visit_frequency, vmvt.visit_frequency_unit_id, vmvt.initial_visit_allowed, vmvt.ordnum FROM v_maintenance_visit_types vmvt LEFT JOIN asq_maintenance_visit_types_systems amvts ON vmvt.visit_type_id = amvts.visit_type_id WHERE vmvt.initial_visit_allowed = true AND amvts.system_id = ? AND amvts.model_id IS NULL ORDER BY vmvt.visit_type_id";
    private static final String SELECT_ALL_VISIT_TYPES_FOR_SYSTEM_SQL = "SELECT vmvt.VISIT_TYPE_ID, vmvt.visit_type_translation_key_id, vmvt.visit_frequency, vmvt.visit_frequency_unit_id, vmvt.initial_visit_allowed, vmvt.ordnum FROM v_maintenance_visit_types vmvt LEFT JOIN asq_maintenance_visit_types_systems amvts ON vmvt.visit_type_id = amvts.visit_type_id WHERE amvts.system_id = ? AND amvts.model_id IS NULL ORDER BY vmvt.visit_type_id";
    /**
     * Matches links for an exact model only. System-wide links with a null model_id are excluded,
     * because model_id = ? never matches null.
     */
    private static final String SELECT_ALL_VISIT_TYPES_FOR_MODEL_SQL = "SELECT vmvt.VISIT_TYPE_ID, vmvt.visit_type_translation_key_id, vmvt.visit_frequency, vmvt.visit_frequency_unit_id, vmvt.initial_visit_allowed, vmvt.ordnum FROM v_maintenance_visit_types vmvt LEFT JOIN asq_maintenance_visit_types_systems amvts ON vmvt.visit_type_id = amvts.visit_type_id WHERE amvts.system_id = ? AND amvts.model_id = ? ORDER BY vmvt.visit_type_id";
    /**
     * The frequency unit filter is applied to the view's visit_frequency_unit_id, and only
     * system-wide links with a null model are considered.
     */
    private static final String SELECT_ALL_VISIT_TYPES_BY_FREQUENCY_SQL = "SELECT vmvt.VISIT_TYPE_ID, vmvt.visit_type_translation_key_id, vmvt.visit_frequency, vmvt.visit_frequency_unit_id, vmvt.initial_visit_allowed, vmvt.ordnum FROM v_maintenance_visit_types vmvt LEFT JOIN asq_maintenance_visit_types_systems amvts ON vmvt.visit_type_id = amvts.visit_type_id WHERE amvts.system_id = ? AND vmvt.visit_frequency_unit_id = ? AND amvts.model_id IS NULL ORDER BY vmvt.visit_type_id";
    /**
     * MOD keeps frequencies that are whole multiples of the bound start frequency within the given
     * unit. With a start of 3, frequencies 3, 6 and 12 pass while 4 and 8 are dropped.
     */
    private static final String SELECT_ALLOWED_VISITS_FREQUENCY_SQL = "SELECT vmvt.VISIT_TYPE_ID, vmvt.visit_type_translation_key_id, vmvt.visit_frequency, vmvt.visit_frequency_unit_id, vmvt.initial_visit_allowed, vmvt.ordnum FROM v_maintenance_visit_types vmvt LEFT JOIN asq_maintenance_visit_types_systems amvts ON vmvt.visit_type_id = amvts.visit_type_id WHERE vmvt.initial_visit_allowed = true AND amvts.system_id = ? AND MOD(vmvt.visit_frequency, ?) = 0 AND vmvt.visit_frequency_unit_id = ? AND amvts.model_id IS NULL ORDER BY vmvt.visit_type_id";

	@Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Type ids are assigned by the caller and returned unchanged, with no generated key read back.
     */
    @Override
    public Long insert(VisitType record) {
        Object[] objects = new Object[]{
            record.getTypeId(),
            record.getTranslationKeyId(),
            record.getVisitFrequency(),
            record.getVisitFrequencyUnitId(),
            record.isInitialVisitAllowed(),
            record.getOrdnum()
        };

        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getTypeId();
    }

    /**
     * typeId goes last to fill the WHERE clause. The return value is the number of rows changed.
     */
    @Override
    public int update(VisitType record) {
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{
        	record.getTranslationKeyId(),
            record.getVisitFrequency(),
            record.getVisitFrequencyUnitId(),
            record.isInitialVisitAllowed(),
            record.getOrdnum(),
            record.getTypeId()
        });
    }

    @Override
    public List<VisitType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new VisitTypeMapper());
    }

    /**
     * Any DataAccessException, including an empty or multi-row result, is swallowed and leaves the
     * record null.
     */
    @Override
    public VisitType findById(Long id) {
        VisitType record = null;

        try {
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new VisitTypeMapper(), new Object[]{id});
        } catch(DataAccessException exception) {

        }

        return record;
    }

    /**
     * Only links whose model_id is null are matched, so model-specific links for the system are
     * left out.
     */
    @Override
    public List<VisitType> getAllVisitTypes(Long systemId) {
        return jdbcTemplate.query(SELECT_ALL_VISIT_TYPES_FOR_SYSTEM_SQL, new VisitTypeMapper(), new Object[]{systemId});
    }

    @Override
    public List<VisitType> getAllVisitTypes(Long systemId, Long modelId) {
        // Bind order is system first, then model, matching the two placeholders of the model
        // query.
        return jdbcTemplate.query(SELECT_ALL_VISIT_TYPES_FOR_MODEL_SQL, new VisitTypeMapper(), new Object[]{systemId, modelId});
    }

    @Override
    public List<VisitType> getAllBySystemAndFrequencyUnit(Long systemId, Long visitFrequencyUnitId) {
    	return jdbcTemplate.query(SELECT_ALL_VISIT_TYPES_BY_FREQUENCY_SQL, new VisitTypeMapper(), new Object[]{systemId, visitFrequencyUnitId});
    }


    /**
     * Results are cached in allowedVisitTypes under the systemId, so repeat calls may skip the
     * query. Nothing in this class evicts that cache, so insert and update do not refresh what it
     * holds.
     */
    @Override
    @Cacheable(value = "allowedVisitTypes")
    public List<VisitType> getAllowedVisitTypes(Long systemId) {
    	return jdbcTemplate.query(SELECT_ALLOWED_VISITS_SQL, new VisitTypeMapper(), new Object[] { systemId });
    }

    /**
     * Unlike the single-argument overload, this one is not cached. startFrequency is the divisor
     * used by MOD.
     */
    @Override
	public List<VisitType> getAllowedVisitTypes(Long systemId, Integer startFrequency, Long frequencyUnitId) {
    	return jdbcTemplate.query(SELECT_ALLOWED_VISITS_FREQUENCY_SQL, new VisitTypeMapper(),
				new Object[] { systemId, startFrequency, frequencyUnitId });
	}

}
