package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Element;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Elements data mapper
 */
public class ElementMapper implements RowMapper<Element> {
    /**
     * The translation bean is looked up once per mapper instance. Its name map is read for each
     * row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean
            = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Element mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        Element rec = new Element();

        rec.setElementId(SqlUtils.getLong(rs, "element_id"));
        rec.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        // The name is filled only when a translation key is present. A key missing from the map
        // leaves it null.
        if (rec.getTranslationKeyId() != null) {
            rec.setName(translationMap.get(rec.getTranslationKeyId()));
        }

        return rec;
    }
}
