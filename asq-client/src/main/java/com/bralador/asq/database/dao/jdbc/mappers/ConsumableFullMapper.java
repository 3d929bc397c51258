/*
 * Maps a consumable row into a Consumable whose scalar fields come from the row and whose
 * ConsumableType comes from the application-wide ConsumableType cache. The translated name is
 * resolved from the translation name map by the row's translation key id. The type is found by the
 * row's consumable type id. If either map lacks the entry, the name or the type is left null.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.ConsumableTypeFactoryBean;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * This mapper returns a consumable with its consumableType populated from the cache
 *
 */
public class ConsumableFullMapper implements RowMapper<Consumable> {

    private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache
            .getInstance().getCacheBean(TranslationMapFactoryBean.class);

    public ConsumableFullMapper() {

    }

    @Override
    public Consumable mapRow(ResultSet rs, int rowNum) throws SQLException {
        Consumable consumable = new Consumable();

        consumable.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
        consumable.setConsumableArticleNumber(rs.getString("consumable_article_number"));
        consumable.setConsumableGrospCode(rs.getString("consumable_grosp_code"));
        consumable.setConsumableQuantityInPackage(rs.getBigDecimal("consumable_quantity_in_package"));
        consumable.setConsumableTypeId(SqlUtils.getLong(rs, "consumable_consumabletype_id"));
        consumable.setMeasurementUnitId(SqlUtils.getLong(rs, "consumable_measurement_unit_id"));
        // Favorite and status are both read through SqlUtils.getInt here, whereas
        // ConsumableMapper.fillConsumable reads favorite with plain getInt.
        consumable.setFavorite(SqlUtils.getInt(rs, "consumable_favorite"));
        consumable.setConsumableStatus(SqlUtils.getInt(rs, "consumable_status"));
        consumable.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
        if (consumable.getTranslationKeyId() != null) {
            consumable.setName(translationMapFactoryBean.getNameMap().get(consumable.getTranslationKeyId()));
        }

        // The consumable type is taken from the cache of all ConsumableTypes rather than mapped from the row
        ConsumableTypeFactoryBean consumableTypeFactoryBean = ApplicationCache
                .getInstance().getCacheBean(ConsumableTypeFactoryBean.class);
        // The consumable type cache bean is fetched on every row instead of being kept in a field
        // like the translation bean.
        Map<Long, ConsumableType> consumableTypes = consumableTypeFactoryBean.getConsumableTypeMap();
        consumable.setConsumableType(consumableTypes.get(consumable.getConsumableTypeId()));

        return consumable;
    }

}
