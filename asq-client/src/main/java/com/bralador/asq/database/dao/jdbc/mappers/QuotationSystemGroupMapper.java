/*
 * Builds a QuotationSystemGroup from one row, reading its id, transfer id, group name and customer
 * id. The query must expose the group's transfer id under group_transfer_id.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.QuotationSystemGroup;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class QuotationSystemGroupMapper implements RowMapper<QuotationSystemGroup> {
    @Override
    public QuotationSystemGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
        QuotationSystemGroup quotationSystemGroup = new QuotationSystemGroup();
        quotationSystemGroup.setId(SqlUtils.getLong(rs, "id"));
        quotationSystemGroup.setTransferId(SqlUtils.getLong(rs, "group_transfer_id"));
        quotationSystemGroup.setGroupName(rs.getString("group_name"));
        // The customer id goes through SqlUtils.getLong, like both ids above.
        quotationSystemGroup.setCustomerId(SqlUtils.getLong(rs,"customer_id"));
        return quotationSystemGroup;
    }

}
