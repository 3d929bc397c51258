/*
 * Builds a full App2Det from one joined row. The static helpers of the detergent, application
 * method and measurement unit mappers assemble those nested objects from the same ResultSet, all
 * named through one translation map from the application cache. The row must carry every column
 * those helpers read, including the app2det_measurement columns passed below.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.App2Det;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.MeasurementUnit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class App2detMapper implements RowMapper<App2Det> {

    private TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public App2Det mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Fetched once per row and handed to all three helpers, so each nested object is named
        // from the same map.
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        App2Det app2det = new App2Det();
        Detergent detergent = DetergentMapper.fetchDetergent(translationMap, rs);
        app2det.setDetergent(detergent);
        Appmethod appmethod = AppmethodMapper.fetchAppmethod(translationMap, rs, "appmethod_translation_key_id");
        app2det.setAppmethod(appmethod);
        // The column names are positional arguments, so their order must match
        // fillMeasurementUnit's parameter list.
        MeasurementUnit measurementUnit = MeasurementUnitCustomMapper.fillMeasurementUnit(translationMap, rs,
                "app2det_measurement_unit_short_name_translation_key_id", "app2det_measurement_unit_full_name_translation_key_id",
                "app2det_measurement_unit_id", "app2det_measurement_system_id", "app2det_measurement_system_translation_key_id",
                "app2det_measurement_unit_type_id", "app2det_measurement_unit_category");
        app2det.setUserMeasurementUnit(measurementUnit);
        // Unlike App2detBasicMapper, no ids are set directly on App2Det; a NULL status reads as 0.
        app2det.setDefaultConsumptionPerCow(rs.getBigDecimal("app2det_default_consumption"));
        app2det.setStatus(rs.getInt("app2det_status"));
        return app2det;
    }
}
