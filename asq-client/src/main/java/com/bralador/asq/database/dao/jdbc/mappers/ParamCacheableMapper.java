/*
 * Maps parameter rows onto QuotationSystem objects from a list the caller supplies, so each parent
 * system ends up holding its Param children. The parent is found by binary search on system id, so
 * the list must be sorted ascending by that id. A row with no, zero or unknown parent_system_id
 * gives null. If the parent already holds a Param with the same param_id, that Param is returned,
 * so repeated rows for one parameter yield one shared object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ParamCacheableMapper implements RowMapper<Param> {
    
    private final List<QuotationSystem> parents;
    private final TranslationMapFactoryBean translationMapFactoryBean;
    
    public ParamCacheableMapper(final List<QuotationSystem> cache) {
        this.parents = cache;
        // The factory bean is taken once from the ApplicationCache singleton, while its name map
        // is fetched again on every row.
        this.translationMapFactoryBean =  
            ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Param mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        final Long paramParentSystemId = SqlUtils.getLong(rs, "parent_system_id");
        if (paramParentSystemId == null || paramParentSystemId == 0) {
            return null;
        }
        final QuotationSystem seek = new QuotationSystem();
        seek.setSystemId(paramParentSystemId);
        final int bi = Collections.binarySearch(parents, seek, (o1, o2) -> {
            // Entries with a null system id on either side compare as equal.
            if (o1 == null || o2 == null ||o1.getSystemId() == null || o2.getSystemId() == null) {
                return 0;
            }
            return o1.getSystemId().compareTo(o2.getSystemId());
        });
        if (bi < 0) {
            return null;
        }
        final QuotationSystem parent = parents.get(bi);
        final Long paramId = SqlUtils.getLong(rs, "param_id");
        // When the parent already holds this param, none of the row's other columns are read and
        // the earlier values stay.
        Param param = parent.getParam(paramId);
        if (param == null) {
            param = new Param();
            param.setParamId(paramId);
            param.setParamOrdnum(rs.getInt("param_ordnum"));
            param.setParamMin(rs.getBigDecimal("param_min"));
            param.setParamMax(rs.getBigDecimal("param_max"));
            param.setSystemId(SqlUtils.getLong(rs, "parent_system_id"));
            // The unit carries only its id here, and its other fields stay unset.
            MeasurementUnit unit = new MeasurementUnit();
            unit.setMeasurementUnitId(SqlUtils.getLong(rs, "param_measurement_unit_id"));
            param.setParamMeasurementUnit(unit);
            param.setMeasurementUnitId(SqlUtils.getLong(rs,"param_measurement_unit_id"));
            param.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
            // Without a translation key the name stays unset. A key missing from the map sets the
            // name to null.
            if (param.getTranslationKeyId() != null) {
                param.setName(translationMap.get(param.getTranslationKeyId()));
            }
            parent.addParam(param);
        }
        return param;
    }
}
