package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.DashboardCustomer;
import com.bralador.asq.database.entities.DashboardQuotation;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps one dashboard quotation row, together with its customer, which is read from the same row's
 * customer columns.
 */
public class DashboardQuotationMapper implements RowMapper<DashboardQuotation> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DashboardQuotation mapRow(ResultSet rs, int rowNum) throws SQLException {
        DashboardQuotation rec = new DashboardQuotation();

        rec.setId(SqlUtils.getLong(rs, "id"));
        rec.setQuotationName(rs.getString("quotation_name"));
        // getBoolean maps SQL NULL to false, so an unset flag reads as "not signed".
        rec.setContractSigned(rs.getBoolean("contract_signed"));
        rec.setSystemId(SqlUtils.getLong(rs, "system_id"));
        rec.setStyleId(SqlUtils.getLong(rs, "system_style_id"));
        rec.setTypeId(SqlUtils.getLong(rs, "system_type_id"));
        rec.setSystemCount(SqlUtils.getInt(rs, "system_count"));
        rec.setDashboardCustomerId(SqlUtils.getLong(rs, "dashboard_customer_id"));
        rec.setServicesPerformed(SqlUtils.getInt(rs, "services_performed"));
        rec.setServicesRemaining(SqlUtils.getInt(rs, "services_remaining"));

        rec.setLaborCost(rs.getBigDecimal("labor_cost"));
        rec.setCowCount(SqlUtils.getInt(rs, "cow_count"));
        rec.setMilkingPointCount(SqlUtils.getInt(rs, "milking_point_count"));
        rec.setContractValue(rs.getBigDecimal("contract_value"));

        // The nested customer is built from the same row. When it is not null, its id replaces the
        // dashboard_customer_id value set above. Otherwise the raw column value stays on the
        // quotation.
        DashboardCustomer customer = DashboardCustomerMapper.fetchDashboardCustomer(rs,
                "dashboard_customer_id", "customer_name", "validated",
                "dashboard_dealer_id");
        rec.setCustomer(customer);
        if (customer != null) {
            rec.setDashboardCustomerId(customer.getId());
        }

        return rec;
    }
}
