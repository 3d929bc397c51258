/*
 * Maps one parameter row to a new, unattached Param, with no parent lookup and no merging of
 * repeated rows. The display name comes from the translation name map of the cached
 * TranslationMapFactoryBean. Unlike the parent-aware param mapper, it stores only the measurement
 * unit id and builds no MeasurementUnit object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ParamMapper implements RowMapper<Param> {
    
    private final TranslationMapFactoryBean translationMapFactoryBean;   
    
    public ParamMapper() {
        this.translationMapFactoryBean =  
            ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Param mapRow(ResultSet rs, int rowNum) throws SQLException {
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        Param param = new Param();
        param.setParamId(SqlUtils.getLong(rs, "param_id"));
        // rs.getInt gives 0 for a SQL NULL ordinal, while the id columns go through SqlUtils and
        // are checked for null.
        param.setParamOrdnum(rs.getInt("param_ordnum"));
        param.setParamMin(rs.getBigDecimal("param_min"));
        param.setParamMax(rs.getBigDecimal("param_max"));
        param.setSystemId(SqlUtils.getLong(rs, "parent_system_id"));
        param.setMeasurementUnitId(SqlUtils.getLong(rs, "param_measurement_unit_id"));
        param.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        // No key leaves the name unset; a key missing from the map sets it to null.
        if (param.getTranslationKeyId() != null) {
          param.setName(translationMap.get(param.getTranslationKeyId()));
        }
        return param;
    }
}
