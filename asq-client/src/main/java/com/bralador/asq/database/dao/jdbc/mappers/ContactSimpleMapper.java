/*
 * Maps a contact row to a flat Contact that stores its role and address as raw ids, with no cache
 * or parent lookup.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Contact;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ContactSimpleMapper implements RowMapper<Contact> {
    public ContactSimpleMapper() {
    }

    @Override
    public Contact mapRow(ResultSet rs, int rowNum) throws SQLException {
        Contact contact = new Contact();

        // Ordnum is read through SqlUtils.getInt here, whereas ContactMapper uses plain getInt,
        // which turns SQL NULL into 0.
        contact.setContactOrdnum(SqlUtils.getInt(rs, "contact_ordnum"));
        contact.setContactFirstName(rs.getString("contact_first_name"));
        contact.setContactLastName(rs.getString("contact_last_name"));
        contact.setContactMainPhone(rs.getString("contact_main_phone"));
        contact.setContactMobilePhone(rs.getString("contact_mobile_phone"));
        contact.setContactComments(rs.getString("contact_comments"));
        contact.setContactEmail(rs.getString("contact_email"));
        contact.setContactRoleId(SqlUtils.getLong(rs, "contact_role_id"));
        contact.setAddressId(SqlUtils.getLong(rs, "address_id"));
        // Plain getBoolean turns a SQL NULL into false.
        contact.setContactActive(rs.getBoolean("contact_active"));

        return contact;
    }

}
