/*
 * Builds ConsumableEntityType objects from rows and resolves the display name through the shared
 * translation name map. mapRow passes the current name map to fetchConsumableEntityType, which
 * fixes the default column aliases and delegates to fillConsumableEntityType. The static methods
 * can also be called with another map and other aliases when the entity type is part of a joined
 * row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ConsumableEntityTypeMapper implements RowMapper<ConsumableEntityType> {

    /**
     * The cache bean is looked up once, when the mapper is constructed, while its name map is
     * asked for again on every row.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache
            .getInstance().getCacheBean(TranslationMapFactoryBean.class);

    public ConsumableEntityTypeMapper() {

    }

    @Override
    public ConsumableEntityType mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchConsumableEntityType(translationMapFactoryBean.getNameMap(), rs);
    }
    
    
    public static ConsumableEntityType fetchConsumableEntityType(Map<Long,String> translationMap, ResultSet rs) throws SQLException{
        return fillConsumableEntityType(translationMap, rs, "id", "translation_key_id", "type_name");
    }

    public static ConsumableEntityType fillConsumableEntityType(Map<Long,String> translationMap, ResultSet rs, String idColumn, String translationKeyIdColumn, String typeNameColumn) throws SQLException {
        ConsumableEntityType consumableEntityType = new ConsumableEntityType();
        consumableEntityType.setId(SqlUtils.getLong(rs, idColumn));
        consumableEntityType.setTypeName(rs.getString(typeNameColumn));
        consumableEntityType.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));
        // The name stays unset when the key column is null. With key 42 the name becomes
        // translationMap.get(42), which is null if the map holds no entry for 42.
        if (consumableEntityType.getTranslationKeyId() != null) {
            consumableEntityType.setName(translationMap.get(consumableEntityType.getTranslationKeyId()));
        }
        return consumableEntityType;
    }
}
