/*
 * Reads the five columns of a customer migration row into a CustomerMigration. installation_id is
 * kept as a string, while the other ids go through SqlUtils.getLong.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.CustomerMigration;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomerMigrationMapper implements RowMapper<CustomerMigration> {

    @Override
    public CustomerMigration mapRow(ResultSet rs, int rowNum) throws SQLException {
        // A new object is made for every row, so the returned records share no state.
        CustomerMigration customer = new CustomerMigration();
        
        customer.setCustomerId(SqlUtils.getLong(rs, "customer_id"));
        customer.setCustomerName(rs.getString("customer_name"));
        customer.setInstallationId(rs.getString("installation_id"));
        customer.setUserId(SqlUtils.getLong(rs, "user_id"));
        customer.setTeamId(SqlUtils.getLong(rs, "team_id"));
        
        return customer;
    }
}
