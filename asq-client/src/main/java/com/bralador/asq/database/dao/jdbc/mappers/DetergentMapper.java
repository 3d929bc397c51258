package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Detergent;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Detergent mapper record
 */
public class DetergentMapper implements RowMapper<Detergent> {
    /**
     * The cache bean is looked up once, when the mapper is constructed.
     */
    private final TranslationMapFactoryBean translationMapFactoryBean
            = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Detergent mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The name map is fetched for every row and passed to the nested unit and type mappers as
        // well.
        return fetchDetergent(translationMapFactoryBean.getNameMap(), rs);
    }

    public static Detergent fetchDetergent(Map<Long, String> translationMap, ResultSet rs)
            throws SQLException {
        // A row whose detergent_id comes back null gives null, not an empty Detergent, so callers
        // must check for null.
        Long detergentId = SqlUtils.getLong(rs, "detergent_id");
        if (detergentId != null) {
            Detergent rec = new Detergent();

            rec.setDetergentId(SqlUtils.getLong(rs, "detergent_id"));
            rec.setDetergentRecommendedDosing(rs.getBigDecimal("detergent_recommended_dosing"));
            rec.setDetergentDensityKgLiter(rs.getBigDecimal("detergent_density_kg_liter"));
            rec.setDetergentPowderOrLiq(rs.getString("detergent_powder_or_liq"));

            rec.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
            rec.setConsumableArticleNumber(rs.getString("consumable_article_number"));
            rec.setConsumableGrospCode(rs.getString("consumable_grosp_code"));
            rec.setConsumableQuantityInPackage(rs.getBigDecimal("consumable_quantity_in_package"));
            // rs.getInt turns a NULL favorite into 0, while the status below goes through
            // SqlUtils.
            rec.setFavorite(rs.getInt("consumable_favorite"));
            rec.setConsumableStatus(SqlUtils.getInt(rs, "consumable_status"));
            rec.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
            // The name is looked up only when a key is present. A key absent from the map leaves
            // the name null.
            if (rec.getTranslationKeyId() != null) {
                rec.setName(translationMap.get(rec.getTranslationKeyId()));
            }

            MeasurementUnit unit = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap, rs);
            rec.setMeasurementUnit(unit);

            // Consumable type columns use the consumabletype_ prefix, and the entity type comes
            // from consumable_entity_type_id.
            ConsumableType consumableType = ConsumableTypeMapper.fillConsumableType(translationMap, rs,
                    "consumabletype_id", "consumabletype_translation_key_id", "consumable_entity_type_id");
            rec.setConsumableType(consumableType);

            return rec;
        }
        return null;
    }
}
