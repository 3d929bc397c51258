/*
 * Maps one dosage row, keyed by cleaning number and day number, into a new SnapshotDosage. Each
 * chemical amount is a BigDecimal with a matching checked flag that reads NULL as false.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotDosage;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotDosageMapper implements RowMapper<SnapshotDosage> {

    @Override
    public SnapshotDosage mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final SnapshotDosage snapshotDosage = new SnapshotDosage();
        snapshotDosage.setId(getLong(rs, "id"));
        snapshotDosage.setSnapshotId(getLong(rs, "snapshot_id"));
        // rs.getInt turns a NULL cleaning or day number into 0.
        snapshotDosage.setCleaningNumber(rs.getInt("cleaning_number"));
        snapshotDosage.setDayNumber(rs.getInt("day_number"));
        // The columns are named alkaline, acid and sanitizer without a dosage suffix.
        snapshotDosage.setAlkalineDosage(rs.getBigDecimal("alkaline"));
        snapshotDosage.setAcidDosage(rs.getBigDecimal("acid"));
        snapshotDosage.setSanitizerDosage(rs.getBigDecimal("sanitizer"));
        snapshotDosage.setAlkalineChecked(rs.getBoolean("alkaline_checked"));
        snapshotDosage.setAcidChecked(rs.getBoolean("acid_checked"));
        snapshotDosage.setSanitizerChecked(rs.getBoolean("sanitizer_checked"));
        // The second alkaline pair uses dosage_ prefixed column names, unlike the first three.
        snapshotDosage.setSecondAlkalineDosage(rs.getBigDecimal("dosage_second_alkaline"));
        snapshotDosage.setSecondAlkalineChecked(rs.getBoolean("dosage_second_alkaline_checked"));
        snapshotDosage.setSubsystemId(getLong(rs, "subsystem_id"));
        // asset_ordnum ties the dosage to an asset ordering number and reads NULL as 0.
        snapshotDosage.setAssetOrdnum(rs.getInt("asset_ordnum"));
        return snapshotDosage;
    }
}
