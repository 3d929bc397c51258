/*
 * Copies one supplier row into a UserSupplier: two integer ids and five text columns, with no
 * lookups or joins.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.UserSupplier;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.lang.NonNull;

public class UserSupplierMapper implements RowMapper<UserSupplier> {
  @Override
  public UserSupplier mapRow(@NonNull ResultSet rs, int rowNum) throws SQLException {
    UserSupplier entity = new UserSupplier();
    // Both ids go through SqlUtils.getInt rather than getLong, so they are read as integer values,
    // unlike the Long ids in the other user mappers.
    entity.setId(SqlUtils.getInt(rs, "id"));
    entity.setUserId(SqlUtils.getInt(rs, "user_id"));
    entity.setCompanyName(rs.getString("company_name"));
    entity.setCompanyRegNumber(rs.getString("company_reg_number"));
    entity.setAddress(rs.getString("address"));
    entity.setMainPhone(rs.getString("main_phone"));
    entity.setMobilePhone(rs.getString("mobile_phone"));
    return entity;
  }
}
