/*
 * Rebuilds a Consumable together with its measurement unit and consumable type from one joined
 * row. mapRow hands the current translation name map to fetchConsumable. That method reads the
 * consumable columns through fillConsumable, the measurement unit through
 * MeasurementUnitCustomMapper and the type through ConsumableTypeMapper.fillConsumableType, each
 * with its own column aliases on the same row. Other mappers can call the static methods with
 * different aliases to reuse this logic.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * This mapper maps a consumable together with its measurement unit and consumable type
 *
 */
public class ConsumableMapper implements RowMapper<Consumable> {

    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache
            .getInstance().getCacheBean(TranslationMapFactoryBean.class);
    
    public ConsumableMapper() {

    }

    @Override
    public Consumable mapRow(ResultSet rs, int rowNum) throws SQLException {
        return fetchConsumable(translationMapFactoryBean.getNameMap(), rs);
    }
    
    public static Consumable fetchConsumable(Map<Long,String> translationMap, ResultSet rs) throws SQLException{
        // The consumable's type-id column and the attached type's id column are both
        // consumabletype_id, so getConsumableTypeId and the type's own id come from the same
        // value.
        Consumable consumable = fillConsumable(translationMap, rs,"consumable_id", "consumable_translation_key_id", "consumable_article_number", "consumable_grosp_code", "consumable_quantity_in_package", "consumable_status", "consumabletype_id", "consumable_favorite");
        MeasurementUnit measurementUnit = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap, rs);
        consumable.setMeasurementUnit(measurementUnit);
        ConsumableType consumableType = ConsumableTypeMapper.fillConsumableType(translationMap, rs, "consumabletype_id", "consumabletype_translation_key_id", "consumable_entity_type_id");
        consumable.setConsumableType(consumableType);
        return consumable;
    }

    /**
     * Returns null when the id column reads as null, so a consumable on the optional side of an
     * outer join maps to no object.
     */
    public static Consumable fillConsumable(Map<Long,String> translationMap, ResultSet rs, String consumableIdColumn, String nameIdColumn, String consumableArticleNumberColumn, String consumableGrospCodeColumn, String consumableQuantityInPackageColumn, String consumableStatusColumn, String consumableTypeIdColumn, String consumableFavoriteColumn) throws SQLException{
        Long consumableId = SqlUtils.getLong(rs, consumableIdColumn);
        Consumable consumable;
        
        if (consumableId == null){
            consumable = null;
        }
        else {
            consumable = new Consumable();
            consumable.setConsumableId(consumableId);
            consumable.setConsumableArticleNumber(rs.getString(consumableArticleNumberColumn));
            consumable.setConsumableGrospCode(rs.getString(consumableGrospCodeColumn));
            consumable.setConsumableQuantityInPackage(rs.getBigDecimal(consumableQuantityInPackageColumn));
            consumable.setConsumableStatus(SqlUtils.getInt(rs, consumableStatusColumn));
            // Favorite uses plain getInt, so a SQL NULL becomes 0, while status goes through
            // SqlUtils.getInt.
            consumable.setFavorite(rs.getInt(consumableFavoriteColumn));
            // nameIdColumn holds the translation key id, and the name is left unset when that id
            // is null.
            consumable.setTranslationKeyId(SqlUtils.getLong(rs, nameIdColumn));
            if (consumable.getTranslationKeyId() != null) {
                consumable.setName(translationMap.get(consumable.getTranslationKeyId()));
            }
            consumable.setConsumableTypeId(SqlUtils.getLong(rs, consumableTypeIdColumn));
        }
        return consumable;
    }
}
