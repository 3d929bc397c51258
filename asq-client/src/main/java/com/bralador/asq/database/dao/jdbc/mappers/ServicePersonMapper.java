/*
 * Maps a service person row to a ServicePerson with its id, its translation key and a name
 * resolved through the translation name map of the cached TranslationMapFactoryBean.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ServicePerson;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ServicePersonMapper implements RowMapper<ServicePerson> {
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public ServicePerson mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        ServicePerson servicePerson = new ServicePerson();
        servicePerson.setServicePersonId(SqlUtils.getLong(rs, "serviceperson_id"));
        // This mapper reads the plain translation_key_id label. ServiceTaskMapper builds the same
        // object from a joined row using serviceperson_translation_key_id instead.
        servicePerson.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        if (servicePerson.getTranslationKeyId() != null) {
            servicePerson.setName(translationMap.get(servicePerson.getTranslationKeyId()));
        }
        return servicePerson;
    }
}
