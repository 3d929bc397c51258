/*
 * Maps a row to a DashboardCustomer. mapRow uses the default column labels, and the four-argument
 * overload lets a caller read the same four fields from other aliases.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DashboardCustomerMapper implements RowMapper<DashboardCustomer> {

    @Override
    public DashboardCustomer mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchDashboardCustomer(rs);
    }

    public static DashboardCustomer fetchDashboardCustomer(ResultSet rs) throws SQLException {
        return fetchDashboardCustomer(rs, "id", "customer_name", "validated", "dashboard_dealer_id");
    }

    /**
     * Each argument is a column label. A label absent from the result set makes rs.getString or
     * rs.getBoolean throw SQLException.
     */
    public static DashboardCustomer fetchDashboardCustomer(ResultSet rs, String idColumn, String customerNameColumn, String validatedColumn,
                                                           String dealerIdColumn) throws SQLException {

        DashboardCustomer customer = new DashboardCustomer();
        customer.setId(SqlUtils.getLong(rs, idColumn));
        customer.setCustomerName(rs.getString(customerNameColumn));
        // validated reads SQL NULL as false.
        customer.setValidated(rs.getBoolean(validatedColumn));
        customer.setDashboardDealerId(SqlUtils.getLong(rs, dealerIdColumn));

        return customer;
    }
}
