/*
 * Maps each row to a CustomerObjectKey that holds only object_id, so a query can return bare keys;
 * any other selected columns are ignored.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.CustomerObjectKey;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomerObjectKeyMapper implements RowMapper<CustomerObjectKey> {

    @Override
    public CustomerObjectKey mapRow(ResultSet rs, int rowNum) throws SQLException {
        CustomerObjectKey customerKey = new CustomerObjectKey();
        customerKey.setObjectId(SqlUtils.getLong(rs, "object_id"));

        return customerKey;
    }
}
