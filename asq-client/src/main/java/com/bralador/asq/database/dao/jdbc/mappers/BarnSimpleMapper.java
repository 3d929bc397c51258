/*
 * Turns one result-set row into a Barn by reading each barn column by its label. The row must
 * carry every label used here, including the unprefixed personal_notes, address_id and site
 * coordinate columns, or the getters throw SQLException. Id columns go through SqlUtils.getLong,
 * and the rest go through plain ResultSet getters.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Barn;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row retrieved from the DB into a Barn object.
 * Works for all queries which include all fields from table barns.
 */
public class BarnSimpleMapper implements RowMapper<Barn> {
    public Barn mapRow(ResultSet rs, int rowNum) throws SQLException {
        Barn b = new Barn();
        b.setId(SqlUtils.getLong(rs, "barn_id"));
        b.setTransferId(SqlUtils.getLong(rs, "barn_transfer_id"));

        b.setBarnName(rs.getString("barn_name"));
        b.setBarnLocation(rs.getString("barn_location"));
        b.setFarmId(SqlUtils.getLong(rs, "barn_parent_farm_id"));
        b.setPublicNotes(rs.getString("barn_comments"));
        b.setPersonalNotes(rs.getString("personal_notes"));
        b.setAddressId(SqlUtils.getLong(rs, "address_id"));
        b.setCreated(rs.getTimestamp("barn_created"));
        b.setUpdated(rs.getTimestamp("barn_updated"));
        b.setCreatedBy(rs.getString("barn_created_by"));
        b.setUpdatedBy(rs.getString("barn_updated_by"));
        // Plain getInt and getBoolean return 0 and false for SQL NULL, so a NULL modification
        // number or active flag arrives here as 0 or false.
        b.setModificationNum(rs.getInt("barn_modification_num"));
        b.setActive(rs.getBoolean("barn_active"));
        b.setSiteLatitude(rs.getBigDecimal("site_latitude"));
        b.setSiteLongitude(rs.getBigDecimal("site_longitude"));

        return b;
    }
}
