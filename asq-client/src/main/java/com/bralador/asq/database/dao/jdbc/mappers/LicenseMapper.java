/*
 * Builds License objects through LicenseBuilder's fluent calls, reading the columns by position.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.License;
import com.bralador.asq.database.entities.builders.LicenseBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class LicenseMapper implements RowMapper<License> {

	@Override
	public License mapRow(ResultSet rs, int rowNum) throws SQLException {

		// Columns 1 to 8 must come in exactly this order in the query's select list: id,
		// annotation, license type, file path, signature, language code, country code, license
		// number.
		return LicenseBuilder.create().newLicense(rs.getInt(1)).withAnnotation(rs.getString(2))
				.withLicenseType(rs.getString(3)).useFilePath(rs.getString(4)).withSignature(rs.getString(5))
				.forLanguageWithCode(rs.getString(6)).withCountryWithCode(rs.getString(7))
				.withLicenseNumber(rs.getString(8)).build();
	}

}
