/*
 * Maps a role row to a Role that holds only its id, its translation key and the name found for
 * that key in the translation name map of the cached TranslationMapFactoryBean.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Role;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class RoleMapper implements RowMapper<Role> {
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public Role mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The map is fetched for each row, so each row sees whatever map the bean returns at that
        // moment. When a row has no key, the name stays unset.
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        Role role = new Role();
        role.setRoleId(SqlUtils.getLong(rs, "role_id"));
        role.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        if (role.getTranslationKeyId() != null) {
            role.setName(translationMap.get(role.getTranslationKeyId()));
        }
        return role;
    }
}
