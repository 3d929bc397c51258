/*
 * Builds an SfcTaskStatus from one status row: id, translation key and description come straight
 * from the columns, and the name is taken from the translation name map when a key is present.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.SfcTaskStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getLong;

public class SfcTaskStatusMapper implements RowMapper<SfcTaskStatus> {
    /**
     * Taken from the ApplicationCache singleton when the mapper is created; the name map is
     * fetched from it per row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public SfcTaskStatus mapRow(ResultSet rs, int rowNum) throws SQLException {
        SfcTaskStatus sfcTaskStatus = new SfcTaskStatus();
        sfcTaskStatus.setId(getLong(rs, "id"));
        sfcTaskStatus.setTranslationKeyId(getLong(rs, "translation_key_id"));
        sfcTaskStatus.setDescription(rs.getString("description"));
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        // A null key skips the lookup, and an unknown key yields a null name because Map.get
        // returns null for it.
        if (sfcTaskStatus.getTranslationKeyId() != null) {
            sfcTaskStatus.setName(translationMap.get(sfcTaskStatus.getTranslationKeyId()));
        }
        return sfcTaskStatus;
    }
}
