/*
 * Keeps the servicepersons table, which pairs each service person id with a translation key,
 * through a JdbcTemplate and ServicePersonMapper. It follows the same shape as the role DAO:
 * caller-supplied ids on insert, updates that change only the translation key, a listing ordered
 * by serviceperson_id, and a null result from findById when the lookup fails.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ServicePersonDao;
import com.bralador.asq.database.dao.jdbc.mappers.ServicePersonMapper;
import com.bralador.asq.database.entities.ServicePerson;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Unlike the other DAOs here, this one is registered without an explicit bean name, so Spring
 * derives the name from the class.
 */
@Repository
public class JdbcServicePersonDao implements ServicePersonDao
{
    private static final String INSERT_SQL = "INSERT INTO servicepersons (serviceperson_id, translation_key_id) VALUES (?, ?)";
    private static final String UPDATE_SQL = "UPDATE servicepersons SET translation_key_id = ? WHERE serviceperson_id = ?";
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM servicepersons ORDER BY serviceperson_id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM servicepersons WHERE serviceperson_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Override
    public Long insert(ServicePerson record)
    {
        Object[] dataColumns = new Object[] { record.getServicePersonId(), record.getTranslationKeyId()};
        jdbcTemplate.update(INSERT_SQL, dataColumns);
        return record.getServicePersonId();
    }
    
    @Override
    public int update(final ServicePerson record)
    {
        // Returns 0 when no row has this serviceperson_id.
        return jdbcTemplate.update(
                UPDATE_SQL,
                new Object [] { record.getTranslationKeyId(), record.getServicePersonId()} );
    }
    
    @Override
    public ServicePerson findById(final Long id)
    {
        ServicePerson servicePerson = null;
        try
        {
            // Any DataAccessException yields null, so a connection failure looks the same as an
            // unknown id.
            servicePerson = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new ServicePersonMapper(), id);
        }
        catch (DataAccessException e)
        {
            // not found: return null
        }
        return servicePerson;
    }
    
    @Override
    public List<ServicePerson> getAllRecords()
    {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ServicePersonMapper());
    }
}
