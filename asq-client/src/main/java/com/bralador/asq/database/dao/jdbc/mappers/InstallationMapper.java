/*
 * Builds one Installation per result row from the installation_id, activated and activation_code
 * columns. A Spring JdbcTemplate calls mapRow once for each row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Installation;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps the row of the installation table.
 */
public class InstallationMapper implements RowMapper<Installation> {

	@Override
	public Installation mapRow(ResultSet rs, int rowNum) throws SQLException {
		Installation installation = new Installation();
		installation.setInstallationId(rs.getString("installation_id"));
		// ResultSet.getBoolean returns false for SQL NULL, so a row with no activated value reads
		// as not activated.
		installation.setActivated(rs.getBoolean("activated"));
		installation.setActivationCode(rs.getString("activation_code"));
		return installation;
	}

}
