/*
 * Persists subsystems in the subsystems table using an injected JdbcTemplate, with ids supplied by
 * the caller rather than generated. Supported operations are inserts, updates, full listings
 * ordered by subsystem_id and single lookups by id. Lookups turn any data access failure into
 * null.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SubsystemDao;
import com.bralador.asq.database.dao.jdbc.mappers.SubsystemMapper;
import com.bralador.asq.database.entities.Subsystem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("subsystemDao")
public class JdbcSubsystemDao implements SubsystemDao {

    private static final String INSERT_SQL = "INSERT INTO subsystems (subsystem_id, translation_key_id, subsystem_descr, subsystem_status, additional_information_translation_key_id) VALUES (?, ?, ? ,?, ?)";
    private static final String UPDATE_SQL = "UPDATE subsystems SET translation_key_id = ?, subsystem_descr = ?, subsystem_status = ?, additional_information_translation_key_id = ? WHERE subsystem_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM subsystems ORDER BY subsystem_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM subsystems WHERE subsystem_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(Subsystem record) {
        Object[] objects = new Object[]{record.getSubsystemId(), record.getTranslationKeyId(), record.getSubsystemDescr(), record.getSubsystemStatus(), record.getAdditionalInformationTranslationKeyId()};
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id the caller put in the record, which the insert wrote explicitly.
        return record.getSubsystemId();
    }

    @Override
    public int update(Subsystem record) {
        // subsystem_id is bound last to fill the WHERE clause; returns the number of rows changed,
        // 0 for an unknown id.
        return jdbcTemplate.update(UPDATE_SQL, new Object[]{record.getTranslationKeyId(), record.getSubsystemDescr(), record.getSubsystemStatus(), record.getAdditionalInformationTranslationKeyId(), record.getSubsystemId()});
    }

    @Override
    public Subsystem findById(Long id) {
        Subsystem record = null;
        try {
            // No row, several rows or any other data access failure lands in the empty catch, so
            // the method returns null; e.g. findById(3) with no subsystem 3 gives null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new SubsystemMapper(), new Object[]{id});
        } catch (DataAccessException e) {
        }
        return record;
    }

    @Override
    public List<Subsystem> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SubsystemMapper());
    }

}
