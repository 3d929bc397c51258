package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.DetergentDilutionRate;
import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Mapper for tdetergent_dilution_rate table
 */
public class DetergentDilutionRateMapper implements RowMapper<DetergentDilutionRate> {
    /**
     * {@inheritDoc}
     */
    @Override
    public DetergentDilutionRate mapRow(ResultSet rs, int rowNum) throws SQLException {
        DetergentDilutionRate detergentDilutionRate = new DetergentDilutionRate();

        // The consumable id is read from the detergent_id column.
        detergentDilutionRate.setConsumableId(SqlUtils.getLong(rs, "detergent_id"));
        detergentDilutionRate.setDilutionRateId(SqlUtils.getLong(rs, "dilution_rate_id"));

        // The nested rate reads dilution_rate_id again, so its id always equals the dilutionRateId
        // set above.
        DilutionRate dilutionRate = DilutionRateMapper.fetchDilutionRate(rs, "dilution_rate_id", "dilution_rate");
        detergentDilutionRate.setDilutionRate(dilutionRate);

        return detergentDilutionRate;
    }
}
