/*
 * Maps one user preference row to a UserPreference, with an optional nested Language built from
 * joined language columns.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.entities.UserPreference;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UserPreferenceMapper implements RowMapper<UserPreference> {

    @Override
    public UserPreference mapRow(ResultSet rs, int rowNum) throws SQLException {
      UserPreference userPreference = new UserPreference();
      userPreference.setId(SqlUtils.getLong(rs, "id"));
      userPreference.setUserPreferencesUserId(SqlUtils.getLong(rs, "user_id"));
      userPreference.setShowNotification(SqlUtils.getLong(rs, "show_notification"));
      // When language_id is NULL the preference gets no Language. Otherwise one is built from that
      // id, translation_key_id and language_code, all taken from this row.
      Long id = SqlUtils.getLong(rs, "language_id");
      if (id != null) userPreference.setLanguage(new Language(id, SqlUtils.getLong(rs, "translation_key_id"), rs.getString("language_code")));
      return userPreference;
    }

}
