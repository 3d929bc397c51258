/*
 * Maps joined argument rows onto quotations that are already loaded. Each row's parent quotation
 * id is found by binary search in the supplied list, and a new Argument is created through that
 * Quotation's addArgument. Its Param and measurement unit are built from the same row. The parent
 * list is read by every call and must be sorted in the order GenericSyncEntityComparator defines,
 * or the search can miss parents that are present. A row with no parent id, or whose parent is not
 * in the list, yields null.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Argument;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Param;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class ArgumentMapper implements RowMapper<Argument> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ArgumentMapper.class);
    private final List<Quotation> parents;
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public ArgumentMapper(final List<Quotation> cache) {
        // The list is kept by reference, so adding or reordering quotations after construction
        // changes how later rows resolve.
        parents = cache;
        translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Argument mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        final Long argumentParentQuotationId = SqlUtils.getLong(rs, "argument_parent_quotation_id");
        // A zero id is treated like SQL NULL, so a row that points at quotation 0 is skipped and
        // maps to null.
        if (argumentParentQuotationId == null || argumentParentQuotationId == 0) {
            return null;
        }

        SyncEntity seek = new SyncEntity();
        seek.setId(argumentParentQuotationId);

        // Only the id is set on the probe, so a match needs the comparator to decide by id. A
        // negative index means no quotation with that id is in the list.
        int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
        if (bi < 0) {
            LOGGER.error("Join record without parent quotation: {}", argumentParentQuotationId);
            return null;
        } else {
            Param param = new Param();
            param.setParamId(SqlUtils.getLong(rs, "param_id"));
            param.setParamOrdnum(SqlUtils.getInt(rs, "param_ordnum"));
            param.setParamMin(rs.getBigDecimal("param_min"));
            param.setParamMax(rs.getBigDecimal("param_max"));
            param.setSystemId(SqlUtils.getLong(rs, "parent_system_id"));
            param.setMeasurementUnitId(SqlUtils.getLong(rs, "param_measurement_unit_id"));
            param.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
            if (param.getTranslationKeyId() != null) {
                param.setName(translationMap.get(param.getTranslationKeyId()));
            }
    
            // Only the unit id is filled here; the unit's names are not resolved.
            MeasurementUnit unit = new MeasurementUnit();
            unit.setMeasurementUnitId(SqlUtils.getLong(rs, "argument_measurement_unit_id"));      
            
            Quotation parent = parents.get(bi);
            Argument argument = parent.addArgument();
            argument.setArgumentDatum(rs.getBigDecimal("argument_datum"));
            argument.setParentQuotation(parent);
            argument.setParam(param);
            argument.setArgumentMeasurementUnit(unit);

            return argument;
        }
    }

}
