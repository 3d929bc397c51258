/*
 * Builds ConsumableType objects from rows, taking the type id, entity type id and translation key
 * id from the row and resolving the name through the translation name map. The linked
 * ConsumableEntityType is not read from the row. It is looked up in the application-wide entity
 * type cache by entity type id. mapRow uses the default aliases through fetchConsumableType, while
 * ConsumableMapper calls fillConsumableType with its own aliases on a joined row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ConsumableEntityTypeFactoryBean;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ConsumableEntityType;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * This mapper returns a consumableType with its corresponding ConsumableEntityType populated 
 *
 */
public class ConsumableTypeMapper implements RowMapper<ConsumableType> {

    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache
            .getInstance().getCacheBean(TranslationMapFactoryBean.class);

    public ConsumableTypeMapper() {

    }

    @Override
    public ConsumableType mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchConsumableType(translationMapFactoryBean.getNameMap(), rs);
    }

    public static ConsumableType fetchConsumableType(Map<Long,String> translationMap, ResultSet rs) throws SQLException{
        return fillConsumableType(translationMap, rs, "consumabletype_id", "translation_key_id", "consumable_entity_type_id");
    }
    
    /**
     * Always returns a new ConsumableType, even when every id column is null; unlike
     * ConsumableMapper.fillConsumable, there is no null-id shortcut.
     */
    public static ConsumableType fillConsumableType(Map<Long,String> translationMap, ResultSet rs, String consumableTypeIdColumn, String translationKeyIdColumn, String consumableEntityTypeIdColumn) throws SQLException {
        ConsumableType consumableType = new ConsumableType();

        consumableType.setConsumableTypeId(SqlUtils.getLong(rs, consumableTypeIdColumn));
        consumableType.setConsumableEntityTypeId(SqlUtils.getLong(rs, consumableEntityTypeIdColumn));
        consumableType.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));
        if (consumableType.getTranslationKeyId() != null) {
            consumableType.setName(translationMap.get(consumableType.getTranslationKeyId()));
        }

        // The entity type is taken from the cache of all ConsumableEntityTypes rather than mapped from the row
        ConsumableEntityTypeFactoryBean consumableEntityTypeFactoryBean = ApplicationCache
                .getInstance().getCacheBean(ConsumableEntityTypeFactoryBean.class);
        // With entity type id 5, the attached entity type is the cache map's entry for 5, and an
        // id missing from the map leaves it null. The cache bean is fetched on every call.
        Map<Long, ConsumableEntityType> consumableEntityTypes = consumableEntityTypeFactoryBean
                .getConsumableEntityTypeMap();
        consumableType.setConsumableEntityType(consumableEntityTypes.get(consumableType.getConsumableEntityTypeId()));
        
        return consumableType;
    }
}
