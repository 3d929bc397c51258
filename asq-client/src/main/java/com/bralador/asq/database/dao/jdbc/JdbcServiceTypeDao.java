/*
 * Reads and writes rows of the servicetypes table through Spring's JdbcTemplate, with each method
 * running one fixed parameterised statement and ServiceTypeMapper turning result rows into
 * ServiceType objects. Keys are not generated here: insert stores whatever servicetype_id the
 * caller has set and returns it.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ServiceTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.ServiceTypeMapper;
import com.bralador.asq.database.entities.ServiceType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository(value = "serviceTypeDao")
public class JdbcServiceTypeDao implements ServiceTypeDao {

    /**
     * The placeholder order is id, translation key, then order, and insert builds its argument
     * array in that same order.
     */
    private static final String INSERT_SQL = //
            "INSERT INTO servicetypes (servicetype_id, translation_key_id, servicetype_order) VALUES (?, ?, ?)";
    /**
     * The id comes last because it fills the WHERE placeholder, and update's argument array
     * follows that order.
     */
    private static final String UPDATE_SQL = //
            "UPDATE servicetypes SET translation_key_id = ?, servicetype_order = ? WHERE servicetype_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM servicetypes ORDER BY servicetype_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM servicetypes WHERE servicetype_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** {@inheritDoc} */
    @Override
    public Long insert(final ServiceType record) {
        Object[] objects = new Object[] { record.getServiceTypeId(), record.getTranslationKeyId(),
                record.getServiceTypeOrder() };
        // If the statement fails, the JdbcTemplate exception propagates before the return, so a
        // returned id means the row was written.
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getServiceTypeId();
    }

    /** {@inheritDoc} */
    @Override
    public int update(final ServiceType record) {
        // Returns the number of rows changed, which is 0 when no row has that id, so a caller can
        // tell a missed update from a real one.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[] { record.getTranslationKeyId(), record.getServiceTypeOrder(),
                        record.getServiceTypeId() });
    }

    /** {@inheritDoc} */
    @Override
    public ServiceType findById(final Long id) {
        ServiceType record = null;
        try {
            // Any DataAccessException is swallowed and leaves record null, including the one
            // Spring raises when no row or more than one row matches.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ServiceTypeMapper(),
                    new Object[] { id });
        } catch (DataAccessException dae) {
        }
        return record;
    }

    /** {@inheritDoc} */
    @Override
    public List<ServiceType> getAllRecords() {
        // Rows come back sorted by servicetype_id, and an empty table gives an empty list.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ServiceTypeMapper());
    }

}
