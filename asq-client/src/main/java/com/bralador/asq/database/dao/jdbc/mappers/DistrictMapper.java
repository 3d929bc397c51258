package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.District;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Districts data mapper
 */
public class DistrictMapper implements RowMapper<District> {
    /**
     * The cache bean is resolved once, at construction. The name map is read again for each mapped
     * row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean
            = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public District mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        District rec = new District();

        rec.setId(SqlUtils.getLong(rs, "id"));
        rec.setRegionId(SqlUtils.getLong(rs, "region_id"));
        rec.setDescription(rs.getString("description"));
        rec.setStatus(SqlUtils.getInt(rs, "status"));
        rec.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        // The name is resolved only when a translation key exists. An unknown key leaves it null.
        if (rec.getTranslationKeyId() != null) {
            rec.setName(translationMap.get(rec.getTranslationKeyId()));
        }

        return rec;
    }
}
