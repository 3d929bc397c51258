/*
 * Maps animal type rows and fills each name from the cached translation map. The static
 * fetchAnimalType takes a column prefix, so the same logic can read animal type columns carrying a
 * prefix in other queries' rows.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.AnimalType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class AnimalTypeMapper implements RowMapper<AnimalType> {

    private TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

    @Override
    public AnimalType mapRow(ResultSet rs, int rowNum) throws SQLException {
        // mapRow reads unprefixed columns by passing an empty prefix.
        final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        return fetchAnimalType(translationMap, rs, "");
    }

    /**
     * The prefix is joined directly onto each name: prefix "at_" reads at_id, at_description and
     * so on. A NULL id reads as 0 and a NULL default flag as false.
     */
    public static AnimalType fetchAnimalType(Map<Long, String> translationMap, ResultSet rs, String prefix) throws SQLException {
        AnimalType animalType = new AnimalType();
        animalType.setId(rs.getLong(columnNameWithPrefix("id", prefix)));
        animalType.setDescription(rs.getString(columnNameWithPrefix("description", prefix)));
        animalType.setDefaultAnimalType(rs.getBoolean(columnNameWithPrefix("default_animal_type", prefix)));
        animalType.setTranslationKeyId(SqlUtils.getLong(rs, columnNameWithPrefix("translation_key_id", prefix)));
        // With no translation key the name stays unset; a key absent from the map leaves the name
        // null.
        if (animalType.getTranslationKeyId() != null) {
            animalType.setName(translationMap.get(animalType.getTranslationKeyId()));
        }
        return animalType;
    }

    private static String columnNameWithPrefix(String column, String prefix) {
        return prefix + column;
    }
}
