/*
 * Manages links in asq_maintenance_visit_types_systems that tie a visit type to a system and,
 * optionally, to one model of that system. A row is identified by the visit type and system ids
 * plus a model id that may be null, so the lookup picks a query that uses IS NULL when no model is
 * given. Lookups return null instead of throwing when no single row matches. The generic
 * getAllRecords and findById throw UnsupportedOperationException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.VisitTypeSystemDao;
import com.bralador.asq.database.dao.jdbc.mappers.VisitTypeSystemMapper;
import com.bralador.asq.database.entities.VisitTypeSystem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("visitTypeSystemDao")
public class JdbcVisitTypeSystemDao implements VisitTypeSystemDao {
    private static final String INSERT_SQL = "INSERT INTO asq_maintenance_visit_types_systems (visit_type_id, system_id, model_id) VALUES (?, ?, ?)";
    /**
     * Rewrites model_id on every row of the visit type and system pair, whatever model each row
     * held before.
     */
    private static final String UPDATE_SQL = "UPDATE asq_maintenance_visit_types_systems SET model_id = ? WHERE visit_type_id = ? AND system_id = ? ";
    private static final String SELECT_BY_MODEL_ID_SQL = "SELECT visit_type_id, system_id, model_id FROM asq_maintenance_visit_types_systems WHERE visit_type_id = ? AND system_id = ? AND model_id = ?";
    private static final String SELECT_BY_ID_SQL = "SELECT visit_type_id, system_id, model_id FROM asq_maintenance_visit_types_systems WHERE visit_type_id = ? AND system_id = ? AND model_id IS NULL";
    private static final String SELECT_BY_SYSTEM_TYPE_ID_SQL = "SELECT visit_type_id, system_id, model_id FROM asq_maintenance_visit_types_systems WHERE visit_type_id = ? AND system_id = ? ";

	@Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(VisitTypeSystem record) {
        Object[] objects = new Object[]{
            record.getVisitTypeId(),
            record.getSystemId(),
            record.getModelId()
        };

        jdbcTemplate.update(INSERT_SQL, objects);
        // No key is read back. The return value is the constant 1 regardless of the row written.
        return 1L;
    }

    @Override
    public int update(VisitTypeSystem record) {
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{
        	record.getModelId(),
        	record.getVisitTypeId(),
        	record.getSystemId()
        });
    }

    @Override
    public List<VisitTypeSystem> getAllRecords() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public VisitTypeSystem findById(Long id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
	public VisitTypeSystem getVisitTypeSystem(Long visitTypeId, Long systemId, Long modelId) {
		VisitTypeSystem record = null;
		Object[] objects;
		String sql;
		// A null model needs the IS NULL query, because model_id = NULL matches no row in SQL.
		if (modelId == null) {
			objects = new Object[] { visitTypeId, systemId };
			sql = SELECT_BY_ID_SQL;
		} else {
			objects = new Object[] { visitTypeId, systemId, modelId };
			sql = SELECT_BY_MODEL_ID_SQL;
		}

		// No row, several rows or a database error all end in a null result.
		try {
			record = jdbcTemplate.queryForObject(sql, objects, new VisitTypeSystemMapper());
		} catch (DataAccessException e) {

		}

		return record;
	}

    /**
     * Ignores model_id. If the pair has both a system-wide row and model rows, queryForObject sees
     * more than one row and throws, and null is returned.
     */
    @Override
    public VisitTypeSystem getVisitTypeSystem(Long visitTypeId, Long systemId) {
    	Object[] objects = new Object[] { visitTypeId, systemId };
    	VisitTypeSystem record = null;
    	try {
    		record = jdbcTemplate.queryForObject(SELECT_BY_SYSTEM_TYPE_ID_SQL, objects, new VisitTypeSystemMapper());

    	} catch (DataAccessException e) {

    	}
    	return record;
    }
}
