/*
 * Maps a joined row to a ServiceTask together with its ServiceType and ServicePerson, resolving
 * all three display names through one translation name map. mapRow fetches that map from the
 * cached TranslationMapFactoryBean and hands it to fetchTask. fetchTask is public and static, so
 * it can be called with a map already in hand. The query must give each entity's translation key a
 * distinct alias so the three keys do not collide in one row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ServicePerson;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.database.entities.ServiceType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ServiceTaskMapper implements RowMapper<ServiceTask> {
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public ServiceTask mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        return fetchTask(translationMap, rs);
    }

    /**
     * Reads the service type first through ServiceTypeMapper.fetchServiceType, then the person
     * from serviceperson_* labels, then the task's own service_task_* and servicetask_* labels.
     * All three come from the same cursor row.
     */
    public static ServiceTask fetchTask(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        ServiceType serviceType = ServiceTypeMapper.fetchServiceType(translationMap, rs);
        ServicePerson servicePerson = new ServicePerson();
        servicePerson.setServicePersonId(SqlUtils.getLong(rs, "serviceperson_id"));
        servicePerson.setTranslationKeyId(SqlUtils.getLong(rs, "serviceperson_translation_key_id"));
        if (servicePerson.getTranslationKeyId() != null) {
            servicePerson.setName(translationMap.get(servicePerson.getTranslationKeyId()));
        }
        ServiceTask serviceTask = new ServiceTask();
        // rs.getLong turns a NULL service_task_id into 0, and rs.getInt does the same for the
        // status.
        serviceTask.setId(rs.getLong("service_task_id"));
        serviceTask.setServiceTypeId(SqlUtils.getLong(rs, "servicetask_service_type_id"));
        serviceTask.setServicePersonId(SqlUtils.getLong(rs, "servicetask_service_person_id"));
        serviceTask.setTranslationKeyId(SqlUtils.getLong(rs, "servicetask_translation_key_id"));
        serviceTask.setServiceTaskStatus(rs.getInt("service_task_status"));
        serviceTask.setServicePerson(servicePerson);
        serviceTask.setServiceType(serviceType);
        if (serviceTask.getTranslationKeyId() != null) {
            serviceTask.setName(translationMap.get(serviceTask.getTranslationKeyId()));
        }
        return serviceTask;
    }

}
