/*
 * Builds ServiceType objects from rows in two ways. mapRow handles a query over service types
 * alone, and the static fetchServiceType handles joined rows for ServiceTaskMapper.fetchTask. Both
 * read the same id and order columns and resolve the name through the translation name map. They
 * differ only in the label of the translation key column.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ServiceTypeMapper implements RowMapper<ServiceType> {
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public ServiceType mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        ServiceType serviceType = new ServiceType();
        serviceType.setServiceTypeId(SqlUtils.getLong(rs, "servicetype_id"));
        serviceType.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        // rs.getInt returns 0 for a NULL servicetype_order, so such types sort the same as a type
        // whose order is really 0.
        serviceType.setServiceTypeOrder(rs.getInt("servicetype_order"));
        if (serviceType.getTranslationKeyId() != null) {
            serviceType.setName(translationMap.get(serviceType.getTranslationKeyId()));
        }
        return serviceType;
    }

    public static ServiceType fetchServiceType(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        ServiceType serviceType = new ServiceType();
        serviceType.setServiceTypeId(SqlUtils.getLong(rs, "servicetype_id"));
        // The prefixed label keeps this key apart from the task's and the person's translation
        // keys in the same joined row.
        serviceType.setTranslationKeyId(SqlUtils.getLong(rs, "servicetype_translation_key_id"));
        serviceType.setServiceTypeOrder(rs.getInt("servicetype_order"));
        if (serviceType.getTranslationKeyId() != null) {
            serviceType.setName(translationMap.get(serviceType.getTranslationKeyId()));
        }
        return serviceType;
    }
}
