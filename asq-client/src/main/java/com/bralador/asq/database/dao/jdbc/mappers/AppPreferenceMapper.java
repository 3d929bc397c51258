/*
 * Maps one row of pref_-prefixed columns into an AppPreference holding an id, name and value.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.AppPreference;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AppPreferenceMapper implements RowMapper<AppPreference> {

    @Override
    public AppPreference mapRow(ResultSet rs, int rowNum) throws SQLException {
        AppPreference appPreference = new AppPreference();
        // The id goes through SqlUtils.getInt; a NULL name or value comes back as null.
        appPreference.setId(SqlUtils.getInt(rs, "pref_id"));
        appPreference.setName(rs.getString("pref_name"));
        appPreference.setValue(rs.getString("pref_value"));
        return appPreference;
    }
}
