/*
 * Maps a consumable row into a Filter, including its translated name, its measurement unit and its
 * consumable type. fetchFilter is static and takes the translation map, so callers holding a map
 * can reuse it; mapRow supplies the map from the cached bean. The measurement unit and the
 * consumable type are built by MeasurementUnitCustomMapper and ConsumableTypeMapper from the same
 * row, so the query must also supply their columns.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Filter;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class FilterMapper implements RowMapper<Filter>
{
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public FilterMapper()
    {
        translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Filter mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        return fetchFilter(translationMapFactoryBean.getNameMap(), rs);
    }

    public static Filter fetchFilter(final Map<Long, String> translationMap, ResultSet rs) throws SQLException
    {
        final Filter f = new Filter();
        f.setFilterId(SqlUtils.getLong(rs, "id"));
        
        f.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
        f.setConsumableArticleNumber(rs.getString("consumable_article_number"));
        f.setConsumableGrospCode(rs.getString("consumable_grosp_code"));
        f.setConsumableQuantityInPackage(rs.getBigDecimal("consumable_quantity_in_package"));
        f.setConsumableStatus(SqlUtils.getInt(rs, "consumable_status"));
        f.setConsumableTypeId(SqlUtils.getLong(rs, "consumabletype_id"));
        // Favorite uses plain rs.getInt, so SQL NULL becomes 0. Status goes through
        // SqlUtils.getInt instead.
        f.setFavorite(rs.getInt("consumable_favorite"));

        f.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

        if (f.getTranslationKeyId() != null)
        {
            // The name stays unset when the key is NULL, and it is null when the key is absent
            // from the map.
            f.setName(translationMap.get(f.getTranslationKeyId()));
        }

        // measurement unit
        MeasurementUnit u = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap, rs);

        f.setMeasurementUnit(u);
        
        // Consumable Type
        final ConsumableType ct = ConsumableTypeMapper.fillConsumableType(translationMap, rs, "consumabletype_id", "consumabletype_translation_key_id", "consumable_entity_type_id");
        f.setConsumableType(ct);

        return f;
    }
}
