package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Mapper for tdosage table
 */
public class DosageSimpleMapper implements RowMapper<Dosage> {

    /**
     * {@inheritDoc}
     */
    @Override
    public Dosage mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Reads the same columns as DosageMapper, but keeps the parent quotation id on the record
        // instead of attaching it.
        Dosage dosage = new Dosage();

        dosage.setId(SqlUtils.getLong(rs, "dosage_id"));
        dosage.setDosageParentQuotationId(SqlUtils.getLong(rs, "dosage_parent_quotation_id"));
        // rs.getInt and rs.getBoolean turn NULL into 0 and false. Only the dosage and parent ids
        // use SqlUtils.
        dosage.setCleaningNumber(rs.getInt("dosage_cleaning_number"));
        dosage.setDayNumber(rs.getInt("dosage_day_number"));
        dosage.setAlkalineDosage(rs.getBigDecimal("dosage_alkaline"));
        dosage.setAcidDosage(rs.getBigDecimal("dosage_acid"));
        dosage.setSanitizerDosage(rs.getBigDecimal("dosage_sanitizer"));
        dosage.setAlkalineChecked(rs.getBoolean("dosage_alkaline_checked"));
        dosage.setAcidChecked(rs.getBoolean("dosage_acid_checked"));
        dosage.setSanitizerChecked(rs.getBoolean("dosage_sanitizer_checked"));
        dosage.setSecondAlkalineDosage(rs.getBigDecimal("dosage_second_alkaline"));
        dosage.setSecondAlkalineChecked(rs.getBoolean("dosage_second_alkaline_checked"));
        dosage.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
        dosage.setAssetOrdnum(rs.getInt("asset_ordnum"));

        return dosage;
    }
}
