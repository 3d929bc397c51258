/*
 * Builds Subsystem objects from rows with either plain or prefixed column names. mapRow and the
 * static fetchSubsystem both call fillSubsystem, which takes the column names as arguments. It
 * reads id, translation key, description, status and additional-information key, then resolves the
 * name and additional information from the translation map. The two entry points differ only in
 * the translation key column: mapRow uses translation_key_id, while fetchSubsystem uses
 * subsystem_translation_key_id and takes the map from its caller.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Subsystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class SubsystemMapper implements RowMapper<Subsystem> {
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public Subsystem mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        return fillSubsystem(translationMap, rs, "subsystem_id", "translation_key_id", "subsystem_descr", "subsystem_status", "additional_information_translation_key_id");
    }

    public static Subsystem fetchSubsystem(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
        return fillSubsystem(translationMap, rs, "subsystem_id", "subsystem_translation_key_id", "subsystem_descr", "subsystem_status", "additional_information_translation_key_id");
    }

    public static Subsystem fillSubsystem(Map<Long, String> translationMap, ResultSet rs,
                                          String subsystemIdColumn, String translationKeyIdColumn, String subsystemDescrColumn,
                                          String subsystemStatusColumn, String additionalInformationTranslationKeyIdColumn) throws SQLException {
        Subsystem subsystem = new Subsystem();
        subsystem.setSubsystemId(getLong(rs, subsystemIdColumn));
        subsystem.setTranslationKeyId(getLong(rs, translationKeyIdColumn));
        subsystem.setSubsystemDescr(rs.getString(subsystemDescrColumn));
        subsystem.setSubsystemStatus(getInt(rs, subsystemStatusColumn));
        subsystem.setAdditionalInformationTranslationKeyId(getLong(rs, additionalInformationTranslationKeyIdColumn));

        // Each text is looked up only when its key is non-null, and a key absent from the map
        // leaves that text null; both lookups use the same map passed in by the caller.
        if (subsystem.getTranslationKeyId() != null) {
            subsystem.setName(translationMap.get(subsystem.getTranslationKeyId()));
        }
        if (subsystem.getAdditionalInformationTranslationKeyId() != null) {
            subsystem.setAdditionalInformation(translationMap.get(subsystem.getAdditionalInformationTranslationKeyId()));
        }
        return subsystem;
    }
}
