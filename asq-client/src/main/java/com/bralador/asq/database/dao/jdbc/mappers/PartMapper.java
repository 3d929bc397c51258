/*
 * Maps part rows to Part objects and looks up each name in the translation name map. mapRow serves
 * queries that select the plain part columns. The static fetchPart lets other code read a part out
 * of a joined row, takes the name map from its caller, and reads the key from
 * part_translation_key_id instead of translation_key_id. Apart from that column and the order of
 * the setters, both fill the same fields.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class PartMapper implements RowMapper<Part> {
    
    private final TranslationMapFactoryBean translationMapFactoryBean;
    
    public PartMapper() {
        this.translationMapFactoryBean =  
            ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }
    
    /**
     * Static and needing no mapper instance, so a caller that already holds the name map can build
     * a Part from any row carrying these column names.
     */
    public static Part fetchPart(final Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        Part part = new Part();
        part.setPartId(SqlUtils.getLong(rs, "part_id"));
        // Status goes through SqlUtils.getInt, while the modification number uses rs.getInt, which
        // yields 0 for SQL NULL.
        part.setPartStatus(SqlUtils.getInt(rs, "part_status"));
        part.setPartArticleNumber(rs.getString("part_article_number"));
        part.setTranslationKeyId(SqlUtils.getLong(rs, "part_translation_key_id"));
        part.setPartModificationNum(rs.getInt("part_modification_num"));
        // The four service flags read false when the column is SQL NULL, as JDBC getBoolean does.
        part.setServiceKit(rs.getBoolean("service_kit"));
        part.setAdvisoryTechnicalService(rs.getBoolean("advisory_technical_service"));
        part.setAdvisoryContractService(rs.getBoolean("advisory_contract_service"));
        part.setDigitalService(rs.getBoolean("digital_service"));
        part.setShortName(rs.getString("short_name"));
        if (part.getTranslationKeyId() != null) {
          part.setName(translationMap.get(part.getTranslationKeyId()));
        }
        return part;
    }
    
    @Override
    public Part mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The name map is fetched again on each row instead of being kept in the mapper.
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        Part part = new Part();
        part.setPartId(SqlUtils.getLong(rs, "part_id"));
        part.setPartStatus(SqlUtils.getInt(rs, "part_status"));
        part.setPartArticleNumber(rs.getString("part_article_number"));
        part.setPartModificationNum(rs.getInt("part_modification_num"));
        part.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        part.setServiceKit(rs.getBoolean("service_kit"));
        part.setAdvisoryTechnicalService(rs.getBoolean("advisory_technical_service"));
        part.setAdvisoryContractService(rs.getBoolean("advisory_contract_service"));
        part.setDigitalService(rs.getBoolean("digital_service"));
        part.setShortName(rs.getString("short_name"));
        if (part.getTranslationKeyId() != null) {
          part.setName(translationMap.get(part.getTranslationKeyId()));
        }
        return part;
    }
}
