/*
 * Maps one row into an Address carrying both the postal and the legal address fields.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Address;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AddressSimpleMapper implements RowMapper<Address> {

    @Override
    public Address mapRow(ResultSet rs, int rowNum) throws SQLException {
        Address address = new Address();
        // The id and transfer id come from the prefixed names address_id and address_transfer_id,
        // so the query must alias them that way. The street, city and zip columns are read
        // unprefixed.
        address.setId(SqlUtils.getLong(rs, "address_id"));
        address.setTransferId(SqlUtils.getLong(rs, "address_transfer_id"));
        address.setAddressCountryId(SqlUtils.getLong(rs, "address_country_id"));
        address.setStreetAddress(rs.getString("street_address"));
        address.setStreetAddress2(rs.getString("street_address2"));
        address.setCity(rs.getString("city"));
        address.setZipCode(rs.getString("zip_code"));
        address.setAddressLegalCountryId(SqlUtils.getLong(rs, "legal_address_country_id"));
        address.setLegalStreetAddress(rs.getString("legal_street_address"));
        address.setLegalStreetAddress2(rs.getString("legal_street_address2"));
        address.setLegalCity(rs.getString("legal_city"));
        address.setLegalZipCode(rs.getString("legal_zip_code"));
        // A NULL same_as_legal_address is read as false.
        address.setSameAsLegalAddress(rs.getBoolean("same_as_legal_address"));
        return address;
    }
}
