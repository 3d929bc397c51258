/*
 * Maps a row to a Customer with no address or country objects, for queries that select only
 * customer columns. Its labels overlap CustomerMapper's but differ in places, so a query written
 * for one mapper needs other aliases to serve the other.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomerSimpleMapper implements RowMapper<Customer> {

    @Override
    public Customer mapRow(ResultSet rs, int rowNum) throws SQLException {

        // Uses the no-argument constructor, unlike CustomerMapper, which passes an Address in.
        Customer customer = new Customer();
        customer.setId(SqlUtils.getLong(rs, "customer_id"));
        customer.setTransferId(SqlUtils.getLong(rs, "customer_transfer_id"));
        customer.setCustomerName(rs.getString("customer_name"));
        customer.setCustomerMainPhone(rs.getString("customer_main_phone"));
        customer.setCustomerMobilePhone(rs.getString("customer_mobile_phone"));
        customer.setPublicNotes(rs.getString("public_notes"));
        customer.setPersonalNotes(rs.getString("personal_notes"));
        // Reads user_id here, and validated below, where CustomerMapper reads customer_user_id and
        // customer_validated.
        customer.setUserId(SqlUtils.getLong(rs, "user_id"));
        customer.setUserFullName(rs.getString("user_full_name"));
        customer.setValidated(rs.getBoolean("validated"));
        // Only the address id is kept; no Address is built.
        customer.setAddressId(SqlUtils.getLong(rs, "address_id"));
        customer.setCreated(rs.getTimestamp("customer_created"));
        customer.setUpdated(rs.getTimestamp("customer_updated"));
        customer.setCreatedBy(rs.getString("customer_created_by"));
        customer.setUpdatedBy(rs.getString("customer_updated_by"));
        // modificationNum, contracts and systems read SQL NULL as 0, and the flags read it as
        // false.
        customer.setModificationNum(rs.getInt("customer_modification_num"));
        customer.setActive(rs.getBoolean("customer_active"));
        // Latitude and longitude stay null when their columns are NULL.
        customer.setSiteLatitude(rs.getBigDecimal("site_latitude"));
        customer.setSiteLongitude(rs.getBigDecimal("site_longitude"));
        customer.setOrganisationCode(rs.getString("organisation_code"));
        customer.setCustomerVatNo(rs.getString("customer_vatno"));
        customer.setCustomerEmail(rs.getString("customer_email"));
        customer.setCustomerSapId(rs.getString("customer_sapid"));
        customer.setDeleted(rs.getBoolean("deleted"));
        customer.setRestored(rs.getBoolean("restored"));
        customer.setProhibitRestoreRemoval(rs.getBoolean("prohibit_restore_removal"));
        customer.setContracts(rs.getInt("contracts"));
        customer.setSystems(rs.getInt("systems"));

        return customer;
    }
}
