/*
 * Maps a physical state row to a PhysicalState. Its name comes from the translation name map of
 * the cached TranslationMapFactoryBean, keyed by translation_key_id.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.PhysicalState;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class PhysicalStateMapper implements RowMapper<PhysicalState> {
    
    private final TranslationMapFactoryBean translationMapFactoryBean;
    
    public PhysicalStateMapper() {
        this.translationMapFactoryBean =  
            ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public PhysicalState mapRow(final ResultSet rs, int rowNum) throws SQLException {
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        PhysicalState physicalState = new PhysicalState();
        // rs.getLong turns a SQL NULL id into 0, unlike the key read through SqlUtils, which the
        // code checks for null.
        physicalState.setId(rs.getLong("id"));
        physicalState.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        // No key leaves the name unset; a key missing from the map sets it to null.
        if (physicalState.getTranslationKeyId() != null) {
            physicalState.setName(translationMap.get(physicalState.getTranslationKeyId()));
        }
        return physicalState;
    }
}
