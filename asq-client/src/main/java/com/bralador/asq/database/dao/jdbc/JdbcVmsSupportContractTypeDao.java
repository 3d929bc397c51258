/*
 * Spring repository for the support contract type table, reading rows through
 * VmsSupportContractTypeMapper. Ids are supplied by the caller rather than generated.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.VmsSupportContractTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.VmsSupportContractTypeMapper;
import com.bralador.asq.database.entities.VmsSupportContractType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * VMS Support Contract Type DAO
 */

@Repository("vmsSupportContractTypeDao")
public class JdbcVmsSupportContractTypeDao implements VmsSupportContractTypeDao {

    private static final String INSERT_SQL = "INSERT INTO asq_vms_support_contract_types (id, translation_key_id, default_contract_type) VALUES (?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_vms_support_contract_types SET translation_key_id = ?, default_contract_type = ? WHERE id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_vms_support_contract_types ORDER BY id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_vms_support_contract_types WHERE id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(VmsSupportContractType record) {
        // The caller's id is inserted and returned unchanged.
        Object[] args = {record.getId(), record.getTranslationKeyId(), record.getDefaultContractType()};
        jdbcTemplate.update(INSERT_SQL, args);
        return record.getId();
    }

    @Override
    public int update(VmsSupportContractType record) {
        // The order follows UPDATE_SQL: the two SET values first, then the id for the WHERE
        // clause. The result is the changed-row count, 0 when no row has that id.
        Object[] args = {record.getTranslationKeyId(), record.getDefaultContractType(), record.getId()};
        return jdbcTemplate.update(UPDATE_SQL, args);
    }

    @Override
    public List<VmsSupportContractType> getAllRecords() {
        // Rows come back sorted by id.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new VmsSupportContractTypeMapper());
    }

    @Override
    public VmsSupportContractType findById(Long id) {
        VmsSupportContractType record = null;
        try {
            // queryForObject expects exactly one row; zero or several rows raise subclasses of
            // DataAccessException. Those cases, and any other DataAccessException, end in a null
            // return.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new VmsSupportContractTypeMapper());
        } catch (DataAccessException idAccessException) {
            // none records for id
        }
        return record;
    }
}
