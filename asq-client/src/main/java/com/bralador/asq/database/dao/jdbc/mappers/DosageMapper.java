package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Adds each dosage row to its parent quotation from the given list. Rows whose parent is absent or
 * not found produce no dosage.
 */
public class DosageMapper implements RowMapper<Dosage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DosageMapper.class);

    private final List<Quotation> parents;

    /**
     * The list is held by reference. It must stay sorted by GenericSyncEntityComparator for
     * binarySearch to find parents.
     */
    public DosageMapper(List<Quotation> cache) {
        this.parents = cache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dosage mapRow(ResultSet rs, int rowNum) throws SQLException {
        Long dosageParentQuotationId = SqlUtils.getLong(rs, "dosage_parent_quotation_id");
        // A null or 0 parent id marks a row without a dosage, and it is skipped.
        if (dosageParentQuotationId == null || dosageParentQuotationId == 0) {
            return null;
        }
        SyncEntity seek = new SyncEntity();
        seek.setId(dosageParentQuotationId);
        int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
        if (bi >= 0) {
            Quotation parent = parents.get(bi);
            // The dosage is created through the parent, so the parent's dosages include it before
            // any field is set.
            Dosage rec = parent.addDosage();

            // rs.getLong and rs.getInt give 0 for NULL id, cleaning number, day number and
            // asset_ordnum. Only subsystem_id goes through SqlUtils.
            rec.setId(rs.getLong("dosage_id"));
            rec.setCleaningNumber(rs.getInt("dosage_cleaning_number"));
            rec.setDayNumber(rs.getInt("dosage_day_number"));
            rec.setAlkalineDosage(rs.getBigDecimal("dosage_alkaline"));
            rec.setAcidDosage(rs.getBigDecimal("dosage_acid"));
            rec.setSanitizerDosage(rs.getBigDecimal("dosage_sanitizer"));
            rec.setAlkalineChecked(rs.getBoolean("dosage_alkaline_checked"));
            rec.setAcidChecked(rs.getBoolean("dosage_acid_checked"));
            rec.setSanitizerChecked(rs.getBoolean("dosage_sanitizer_checked"));
            rec.setSecondAlkalineDosage(rs.getBigDecimal("dosage_second_alkaline"));
            rec.setSecondAlkalineChecked(rs.getBoolean("dosage_second_alkaline_checked"));
            rec.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
            rec.setAssetOrdnum(rs.getInt("asset_ordnum"));

            return rec;
        }

        LOGGER.error("Join record without parent quotation: {}", dosageParentQuotationId);
        // return null to be ignored or not added to parent's list
        return null;
    }
}
