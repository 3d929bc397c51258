/*
 * Attaches child subsystems, while the rows of a join are read, to subsystem group holders already
 * in a shared list. Each row's group key id is wrapped in a probe holder and found with
 * List.indexOf. The matching holder creates a SubsystemSubsystem through addChildSubsystem, which
 * is filled with order data and with a Subsystem built from the same row, including its translated
 * name and additional information. Rows whose key has no holder map to null.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.SubsystemGroupHolder;
import com.bralador.asq.database.entities.SubsystemGroupKey;
import com.bralador.asq.database.entities.SubsystemSubsystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class SubsystemGroupSubsystemMapper implements RowMapper<SubsystemSubsystem> {
    private final List<SubsystemGroupHolder> cache;
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public SubsystemGroupSubsystemMapper(List<SubsystemGroupHolder> cache) {
        this.cache = cache;
        translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public SubsystemSubsystem mapRow(ResultSet rs, int rowNum) throws SQLException {
        SubsystemGroupKey subsystemGroupKey = new SubsystemGroupKey();
        subsystemGroupKey.setId(getLong(rs,"subsystem_group_key_id"));

        SubsystemGroupHolder seekSubsystemGroupHolder = new SubsystemGroupHolder();
        seekSubsystemGroupHolder.setSubsystemGroupKey(subsystemGroupKey);

        // indexOf relies on SubsystemGroupHolder.equals, and the probe carries only a key whose id
        // is set; the search is linear in the size of the list.
        int index = cache.indexOf(seekSubsystemGroupHolder);
        if (index >= 0) {
            SubsystemGroupHolder parentSubsystemGroupHolder = cache.get(index);
            SubsystemSubsystem subsystemSubsystem = parentSubsystemGroupHolder.addChildSubsystem();
            subsystemSubsystem.setSubsystemGroupKeyId(getLong(rs,"subsystem_group_key_id"));
            subsystemSubsystem.setSubsystemId(getLong(rs,"subsystem_id"));
            // order_number is read with rs.getInt, so a NULL there becomes 0.
            subsystemSubsystem.setOrderNumber(rs.getInt("order_number"));

            // The name map is fetched only for matched rows; the Subsystem is built inline from
            // the same columns that SubsystemMapper.mapRow reads, so a column change has to be
            // made in both places.
            Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
            Subsystem subsystem = new Subsystem();
            subsystem.setSubsystemId(getLong(rs,"subsystem_id"));
            subsystem.setSubsystemStatus(getInt(rs,"subsystem_status"));
            subsystem.setTranslationKeyId(getLong(rs,"translation_key_id"));
            subsystem.setSubsystemDescr(rs.getString("subsystem_descr"));
            subsystem.setAdditionalInformationTranslationKeyId(getLong(rs,"additional_information_translation_key_id"));
            if (subsystem.getTranslationKeyId() != null) {
                subsystem.setName(translationMap.get(subsystem.getTranslationKeyId()));
            }
            if (subsystem.getAdditionalInformationTranslationKeyId() != null) {
                subsystem.setAdditionalInformation(translationMap.get(subsystem.getAdditionalInformationTranslationKeyId()));
            }
            subsystemSubsystem.setSubsystem(subsystem);

            return subsystemSubsystem;
        }

        return null;
    }
}
