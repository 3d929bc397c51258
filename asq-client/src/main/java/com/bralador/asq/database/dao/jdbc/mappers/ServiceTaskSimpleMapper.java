/*
 * Maps a row from a query over service tasks alone into a ServiceTask, without building its type
 * or person. It reads unprefixed column labels and names the task from the cached translation name
 * map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ServiceTaskSimpleMapper implements RowMapper<ServiceTask> {
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public ServiceTask mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        ServiceTask serviceTask = new ServiceTask();
        // Unlike ServiceTaskMapper, this mapper reads the id from the plain id label. rs.getLong
        // and rs.getInt return 0 for a NULL id or status.
        serviceTask.setId(rs.getLong("id"));
        serviceTask.setServiceTypeId(SqlUtils.getLong(rs, "service_type_id"));
        serviceTask.setServicePersonId(SqlUtils.getLong(rs, "service_person_id"));
        serviceTask.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        serviceTask.setServiceTaskStatus(rs.getInt("service_task_status"));
        // Without a translation key, the name is left unset.
        if (serviceTask.getTranslationKeyId() != null) {
            serviceTask.setName(translationMap.get(serviceTask.getTranslationKeyId()));
        }
        return serviceTask;
    }
}
