/*
 * Maps one cleaning and day slot of a template's dosage plan into a TemplateDosage, holding the
 * alkaline, acid, sanitizer and second alkaline amounts, each with a checked flag.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateDosage;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateDosageMapper implements RowMapper<TemplateDosage> {

	@Override
	public TemplateDosage mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateDosage templateDosage = new TemplateDosage();

		templateDosage.setId(SqlUtils.getLong(rs, "id"));
		templateDosage.setTemplateId(SqlUtils.getLong(rs, "template_id"));

		templateDosage.setCleaningNumber(SqlUtils.getLong(rs, "cleaning_number"));
		templateDosage.setDayNumber(SqlUtils.getLong(rs, "day_number"));

		// Dosage amounts are null when their columns are NULL, separate from the checked flags
		// below.
		templateDosage.setAlkaline(rs.getBigDecimal("alkaline"));
		templateDosage.setAcid(rs.getBigDecimal("acid"));
		templateDosage.setSanitizer(rs.getBigDecimal("sanitizer"));

		// Each checked flag reads NULL as false, so an amount can be present while unchecked.
		templateDosage.setAlkalineChecked(rs.getBoolean("alkaline_checked"));
		templateDosage.setAcidChecked(rs.getBoolean("acid_checked"));
		templateDosage.setSanitizerChecked(rs.getBoolean("sanitizer_checked"));

		templateDosage.setSecondAlkaline(rs.getBigDecimal("second_alkaline"));
		templateDosage.setSecondAlkalineChecked(rs.getBoolean("second_alkaline_checked"));

		templateDosage.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
		// A NULL asset position becomes 0.
		templateDosage.setAssetOrdnum(rs.getInt("asset_ordnum"));

		return templateDosage;
	}
}
