/*
 * Builds Language objects from rows and fills each name by looking up its translation key in the
 * shared translation map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class LanguageMapper implements RowMapper<Language> {

	/**
	 * Fetched once, when the mapper is created, from the ApplicationCache singleton.
	 */
	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public Language mapRow(ResultSet rs, int i) throws SQLException {
		// Read again for each row, so every row sees whatever the bean holds at that moment.
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		Language rec = new Language();
		// Unlike the translation key, the id uses plain getLong, so a NULL id becomes 0.
		rec.setId(rs.getLong("id"));
		rec.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
		rec.setLanguageCode(rs.getString("language_code"));
		// No key means no lookup, and the name stays unset.
		if(rec.getTranslationKeyId() != null) {
			rec.setName(translationMap.get(rec.getTranslationKeyId()));
		}
		
		return rec;
	}

}
