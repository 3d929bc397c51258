/*
 * Builds QuotationDetergentApplicationMethod objects from result rows.
 * AppmethodMapper.fetchAppmethod reads the application method, receiving the name map and a
 * translation key column name. The result is wrapped together with the app2det status and
 * detergent id. The row mapper passes translation_key_id, while the static helper lets other
 * mappers, such as QuotationDetergentMapper, name a different key column within the same row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.models.QuotationDetergentApplicationMethod;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class QuotationDetergentApplicationMethodMapper implements RowMapper<QuotationDetergentApplicationMethod> {
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public QuotationDetergentApplicationMethodMapper() {
        translationMapFactoryBean = ApplicationCache
                .getInstance()
                .getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public QuotationDetergentApplicationMethod mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchApplicationMethod(translationMapFactoryBean.getNameMap(), rs, "translation_key_id");
    }

    public static QuotationDetergentApplicationMethod fetchApplicationMethod(
            Map<Long, String> translationMap,
            ResultSet rs,
            String translationKeyIdColumn)
            throws SQLException {
        QuotationDetergentApplicationMethod applicationMethod =
                new QuotationDetergentApplicationMethod(
                        AppmethodMapper.fetchAppmethod(translationMap, rs, translationKeyIdColumn));

        // getInt and getLong return 0 when the app2det columns are SQL NULL, so a missing status
        // or detergent id shows up as 0.
        applicationMethod.setStatus(rs.getInt("app2det_status"));
        applicationMethod.setDetergentId(rs.getLong("app2det_detergent_id"));

        return applicationMethod;
    }
}
