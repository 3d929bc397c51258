package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.DilutionRate;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a dilution rate. fetchDilutionRate takes the column names so that joined queries can reuse
 * it under their own aliases.
 */
public class DilutionRateMapper implements RowMapper<DilutionRate> {
    /**
     * {@inheritDoc}
     */
    @Override
    public DilutionRate mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchDilutionRate(rs, "id", "dilution_rate");
    }

    public static DilutionRate fetchDilutionRate(ResultSet rs, String dilutionRateIdColumn,
                                                 String dilutionRateColumn)
            throws SQLException {
        DilutionRate rec = new DilutionRate();

        rec.setId(SqlUtils.getLong(rs, dilutionRateIdColumn));
        rec.setDilution(rs.getBigDecimal(dilutionRateColumn));

        return rec;
    }
}
