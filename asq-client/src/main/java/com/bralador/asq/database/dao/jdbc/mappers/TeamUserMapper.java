/*
 * Maps a team user row into a TeamUser with the same profile and supplier fields as the full
 * mapper but no aggregate counts, so it suits queries that don't compute them.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TeamUser;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TeamUserMapper implements RowMapper<TeamUser> {

	@Override
	public TeamUser mapRow(ResultSet rs, int rowNum) throws SQLException {
		TeamUser user = new TeamUser();

		user.setUserId(SqlUtils.getLong(rs, "user_id"));
		user.setTeamId(SqlUtils.getLong(rs, "team_id"));

		user.setUsername(rs.getString("username"));
		user.setFirstName(rs.getString("first_name"));
		user.setLastName(rs.getString("last_name"));

		user.setCompanyName(rs.getString("company_name"));
		user.setEmail(rs.getString("email"));
		user.setMainPhone(rs.getString("main_phone"));
		user.setMobilePhone(rs.getString("mobile_phone"));
		user.setCountryId(SqlUtils.getLong(rs, "country_id"));

		// getTimestamp gives null when the user has never logged in or backed up, so callers must
		// expect null here.
		user.setLastLoginTimestamp(rs.getTimestamp("last_login_timestamp"));
		user.setLastBackupTimestamp(rs.getTimestamp("last_backup_timestamp"));

		// A NULL in the active column reads as false, not as unknown.
		user.setActive(rs.getBoolean("active"));

		user.setSupplierCompanyName(rs.getString("supplier_company_name"));
		user.setSupplierRegNumber(rs.getString("supplier_reg_number"));
		user.setSupplierAddress(rs.getString("supplier_address"));
		user.setSupplierMainPhone(rs.getString("supplier_main_phone"));
		user.setSupplierMobilePhone(rs.getString("supplier_mobile_phone"));

		return user;
	}
}
