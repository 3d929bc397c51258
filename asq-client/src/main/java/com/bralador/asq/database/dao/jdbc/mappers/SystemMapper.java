/*
 * Builds a QuotationSystem from a row and fills its display name from the application-wide
 * translation cache, keyed by the row's translation key id.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.QuotationSystem;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class SystemMapper implements RowMapper<QuotationSystem> {

	/**
	 * Resolved once when the mapper is built, so every row this instance maps reads names through
	 * the same cache bean.
	 */
	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public QuotationSystem mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		QuotationSystem system = new QuotationSystem();

		system.setSystemId(SqlUtils.getLong(rs, "system_id"));
		system.setSystemStatus(SqlUtils.getInt(rs, "system_status"));

		system.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
		// The key id must be set first because this check reads it back; with no key the name
		// stays unset, and an unknown key gives a null name.
		if (system.getTranslationKeyId() != null) {
			system.setName(translationMap.get(system.getTranslationKeyId()));
		}

		return system;
	}
}
