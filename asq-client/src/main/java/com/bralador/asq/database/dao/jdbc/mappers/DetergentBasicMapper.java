package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Detergent mapper record
 */
public class DetergentBasicMapper implements RowMapper<Detergent> {
    /**
     * {@inheritDoc}
     */
    @Override
    public Detergent mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Reads only the detergent's own columns. Name, unit, consumable type and translation stay
        // unset.
        Detergent rec = new Detergent();

        // The consumable id comes from detergent_consumable_id, not from a separate consumable
        // column.
        rec.setConsumableId(SqlUtils.getLong(rs, "detergent_consumable_id"));
        rec.setDetergentId(SqlUtils.getLong(rs, "detergent_id"));
        rec.setDetergentPowderOrLiq(rs.getString("detergent_powder_or_liq"));
        rec.setDetergentRecommendedDosing(rs.getBigDecimal("detergent_recommended_dosing"));
        rec.setDetergentDensityKgLiter(rs.getBigDecimal("detergent_density_kg_liter"));

        return rec;
    }
}
