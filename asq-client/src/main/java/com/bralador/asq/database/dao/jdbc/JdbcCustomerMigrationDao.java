/*
 * Lists the asq_customer_migration rows that belong to the remote user held by the UserSession
 * singleton. getAll binds that user's id as the query's only parameter, so a remote user must be
 * set in the session before it is called.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.dao.CustomerMigrationDao;
import com.bralador.asq.database.dao.jdbc.mappers.CustomerMigrationMapper;
import com.bralador.asq.database.entities.CustomerMigration;
import com.bralador.asq.rest.model.UserRestModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("customerMigrationDao")
public class JdbcCustomerMigrationDao implements CustomerMigrationDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_customer_migration WHERE user_id = ?";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Override
    public List<CustomerMigration> getAll() {
        UserRestModel remoteUser = UserSession.getInstance().getRemoteUser();
        // Returns an empty list when the user has no migration rows.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new CustomerMigrationMapper(), remoteUser.getId());
    }
    
    
    
}
