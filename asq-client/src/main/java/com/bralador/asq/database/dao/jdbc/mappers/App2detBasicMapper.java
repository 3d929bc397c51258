/*
 * Maps a row into an App2Det holding only the related ids, default consumption and status, all
 * read from app2det_-prefixed columns. It builds no nested objects and uses no translations.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class App2detBasicMapper implements RowMapper<App2Det> {

    @Override
    public App2Det mapRow(ResultSet rs, int rowNum) throws SQLException {
        App2Det app2det = new App2Det();
        app2det.setConsumableId(SqlUtils.getLong(rs, "app2det_detergent_id"));
        app2det.setDetergentApplicationMethodId(SqlUtils.getLong(rs, "app2det_appmethod_id"));
        app2det.setMeasurementUnitId(SqlUtils.getLong(rs, "app2det_measurement_unit_id"));
        app2det.setDefaultConsumptionPerCow(rs.getBigDecimal("app2det_default_consumption"));
        // A NULL status is read as 0.
        app2det.setStatus(rs.getInt("app2det_status"));
        return app2det;
    }
}
