/*
 * Maps a visit type row to a VisitType and fills its display name from the translation name map.
 * The static fetchVisitType does the work, so any query whose row carries these upper-case columns
 * can reuse it with its own map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.VisitType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class VisitTypeMapper implements RowMapper<VisitType> {

    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance()
      .getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public VisitType mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchVisitType(translationMapFactoryBean.getNameMap(), rs);
    }

    /**
     * The name is set only when a translation key is present. For example, key 12 gets
     * translationMap.get(12L), which is null when the map has no entry for 12, so the name can
     * still end up null.
     */
    public static VisitType fetchVisitType(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        VisitType visitType = new VisitType();
        visitType.setTypeId(SqlUtils.getLong(rs, "VISIT_TYPE_ID"));
        visitType.setInitialVisitAllowed(rs.getBoolean("INITIAL_VISIT_ALLOWED"));
        visitType.setVisitFrequency(rs.getInt("VISIT_FREQUENCY"));
        visitType.setVisitFrequencyUnitId(SqlUtils.getLong(rs, "VISIT_FREQUENCY_UNIT_ID"));
        visitType.setTranslationKeyId(SqlUtils.getLong(rs, "VISIT_TYPE_TRANSLATION_KEY_ID"));
        visitType.setOrdnum(rs.getInt("ORDNUM"));

        if (visitType.getTranslationKeyId() != null) {
          visitType.setName(translationMap.get(visitType.getTranslationKeyId()));
        }

        return visitType;
    }

}
