/*
 * Builds EntityType objects from JDBC rows by reading an id, a type string and a translation key
 * id, then looking up the display name in a map from translation key id to text. mapRow reads the
 * default upper-case column names through fetchEntityType. fillEntityType takes the column names
 * as arguments, so other mappers can read an entity type that sits under differently named columns
 * of a joined row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class EntityTypeMapper implements RowMapper<EntityType> {

	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	public EntityTypeMapper(){
		// The bean is looked up once per mapper instance, but getNameMap is called again for every
		// row.
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public EntityType mapRow(ResultSet rs, int rowNum) throws SQLException {
		return fetchEntityType(translationMapFactoryBean.getNameMap(), rs);
	}
	
	public static EntityType fetchEntityType(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		return fillEntityType(translationMap, rs, "ENTITY_TYPE_ID", "ENTITY_TYPE", "ENTITY_TRANSLATION_KEY_ID");
	}

	public static EntityType fillEntityType(Map<Long, String> translationMap, ResultSet rs, String entityIdColumn, String entityTypeColumn, String translationKeyIdColumn)
			throws SQLException {
		EntityType e = new EntityType();
		e.setId(SqlUtils.getLong(rs, entityIdColumn));
		e.setType(rs.getString(entityTypeColumn));
		e.setTranslationKeyId(SqlUtils.getLong(rs, translationKeyIdColumn));
		
		// When getLong yields null, the name stays unset. A key that is missing from the map gives
		// a null name, because Map.get returns null.
		if (e.getTranslationKeyId() != null) {
			e.setName(translationMap.get(e.getTranslationKeyId()));
		}
			
		return e;
	}
}
