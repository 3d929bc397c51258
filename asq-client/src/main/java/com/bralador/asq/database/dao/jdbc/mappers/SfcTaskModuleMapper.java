/*
 * Maps one row of the task module lookup into an SfcTaskModule, copying id, translation key and
 * description and resolving the display name from the cached translation name map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.SfcTaskModule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SfcTaskModuleMapper implements RowMapper<SfcTaskModule> {
    /**
     * Looked up once per mapper instance, while getNameMap is called again on every row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public SfcTaskModule mapRow(ResultSet rs, int rowNum) throws SQLException {
        SfcTaskModule sfcTaskModule = new SfcTaskModule();
        sfcTaskModule.setId(getLong(rs, "id"));
        sfcTaskModule.setTranslationKeyId(getLong(rs, "translation_key_id"));
        sfcTaskModule.setDescription(rs.getString("description"));
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        // With no translation key the name stays unset, and a key absent from the map also leaves
        // it null, since Map.get returns null for it.
        if (sfcTaskModule.getTranslationKeyId() != null) {
            sfcTaskModule.setName(translationMap.get(sfcTaskModule.getTranslationKeyId()));
        }
        return sfcTaskModule;
    }
}
