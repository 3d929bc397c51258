/*
 * Maps a region row to a Region and fills in its display name. It does this by looking up the
 * row's translation key in an id-to-name map taken from the cached TranslationMapFactoryBean.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Region;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class RegionMapper implements RowMapper<Region> {
    /**
     * The bean is resolved once, when the mapper is constructed, from the ApplicationCache
     * singleton. Its name map is fetched again on each mapRow call.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public Region mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        Region region = new Region();
        region.setId(SqlUtils.getLong(rs, "id"));
        region.setCountryId(SqlUtils.getLong(rs, "country_id"));
        region.setDescription(rs.getString("description"));
        region.setStatus(SqlUtils.getInt(rs, "status"));
        region.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        // The lookup runs only when the key is non-null. A key with no entry in the map yields a
        // null name.
        if (region.getTranslationKeyId() != null) {
            region.setName(translationMap.get(region.getTranslationKeyId()));
        }
        return region;
    }
}
