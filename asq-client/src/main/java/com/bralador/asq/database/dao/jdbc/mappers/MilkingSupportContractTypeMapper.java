/*
 * Maps a milking support contract type row, naming it through the shared translation name map and
 * recording whether it is the default contract type.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.MilkingSupportContractType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class MilkingSupportContractTypeMapper implements RowMapper<MilkingSupportContractType> {

	private final TranslationMapFactoryBean translationMapFactoryBean;

	public MilkingSupportContractTypeMapper() {
		// The translation bean is resolved once per mapper instance from the ApplicationCache
		// singleton and reused for every row.
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public MilkingSupportContractType mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		MilkingSupportContractType milkingSupportContractType = new MilkingSupportContractType();

		// The id is read as a primitive long, so an SQL NULL id becomes 0 rather than null, unlike
		// the translation key id read through SqlUtils below.
		milkingSupportContractType.setId(rs.getLong("id"));
		milkingSupportContractType.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

		if (milkingSupportContractType.getTranslationKeyId() != null) {
			milkingSupportContractType.setName(translationMap.get(milkingSupportContractType.getTranslationKeyId()));
		}

		// A NULL default_contract_type is read as false.
		milkingSupportContractType.setDefaultContractType(rs.getBoolean("default_contract_type"));

		return milkingSupportContractType;
	}
}
