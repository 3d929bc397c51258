/*
 * Keeps the roles table, which maps role ids to translation keys, through a JdbcTemplate and
 * RoleMapper. Inserts and updates use the caller's role id, listing is ordered by role_id, and
 * findById returns null instead of throwing.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.RoleDao;
import com.bralador.asq.database.dao.jdbc.mappers.RoleMapper;
import com.bralador.asq.database.entities.Role;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("roleDao")
public class JdbcRoleDao implements RoleDao {
    private static final String INSERT_SQL = "INSERT INTO roles (role_id, translation_key_id) VALUES (?, ?)";
    private static final String UPDATE_SQL = "UPDATE roles SET translation_key_id = ? WHERE role_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM roles ORDER BY role_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM roles WHERE role_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Override
    public Long insert(Role record)
    {
        Object[] dataColumns = new Object[] { record.getRoleId(), record.getTranslationKeyId()};
        jdbcTemplate.update(INSERT_SQL, dataColumns);
        // Returns the role id supplied by the caller, since none is generated.
        return record.getRoleId();
    }
    
    @Override
    public int update(final Role record)
    {
        // Only the translation key can change. role_id is the match key, and the return value is
        // the updated row count.
        return jdbcTemplate.update(
                UPDATE_SQL,
                new Object [] { record.getTranslationKeyId(), record.getRoleId()} );
    }
    
    @Override
    public List<Role> getAllRecords()
    {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new RoleMapper());
    }
    
    @Override
    public Role findById(final Long id)
    {
        Role role = null;
        try
        {
            // The id is bound as a varargs argument after the mapper. Any DataAccessException,
            // including a failure unrelated to a missing row, leaves role null.
            role = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new RoleMapper(), id);
        }
        catch (DataAccessException e)
        {
            // not found: return null
        }
        return role;
    }
}
