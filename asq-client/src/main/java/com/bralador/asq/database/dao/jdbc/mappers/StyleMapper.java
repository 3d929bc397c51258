/*
 * Builds a QuotationStyle from one style row, copying id, system id, status and translation key
 * through the getLong and getInt helpers, and setting the name from the cached translation name
 * map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.QuotationStyle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class StyleMapper implements RowMapper<QuotationStyle> {
    /**
     * Resolved once per mapper from the ApplicationCache singleton; mapRow asks it for the name
     * map on every row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public QuotationStyle mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        QuotationStyle style = new QuotationStyle();
        style.setStyleId(getLong(rs, "style_id"));
        style.setStyleSystemId(getLong(rs, "style_system_id"));
        style.setStyleStatus(getInt(rs, "style_status"));
        style.setTranslationKeyId(getLong(rs, "translation_key_id"));
        // Only a non-null key is looked up; when the key is missing from the map the name is still
        // left null.
        if (style.getTranslationKeyId() != null) {
            style.setName(translationMap.get(style.getTranslationKeyId()));
        }
        return style;

    }
}
