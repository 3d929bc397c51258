/*
 * Turns one result-set row into an Appmethod and resolves its display name through the shared
 * translation name map held by the application cache. mapRow passes the map and the default key
 * column to the static fetchAppmethod, so a caller that has its own map or an aliased key column
 * can build the same entity.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Appmethod;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class AppmethodMapper implements RowMapper<Appmethod> {

    /**
     * Looked up once at construction from the ApplicationCache singleton, but getNameMap is called
     * again for each row, so each row uses whatever map the bean returns at that moment.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean;
  
    public AppmethodMapper() {
        translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Appmethod mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchAppmethod(translationMapFactoryBean.getNameMap(), rs, "translation_key_id");
    }

    /**
     * Get Appmethod data form DB
     * 
     * @param translationMap
     * @param rs
     * @param translationKeyIdColumn 
     * @return Appmethod
     * @throws SQLException if db error occurred
     */
    public static Appmethod fetchAppmethod(Map<Long, String> translationMap, ResultSet rs, String translationKeyIdColumn) throws SQLException {
        Appmethod appmethod = new Appmethod();
        appmethod.setAppmethodId(SqlUtils.getLong(rs, "appmethod_id"));
        appmethod.setAppmethodPrePost(rs.getString("appmethod_pre_post"));
        appmethod.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));
        if (appmethod.getTranslationKeyId() != null) {
            appmethod.setName(translationMap.get(appmethod.getTranslationKeyId()));
        }

        return appmethod;
    }

}
