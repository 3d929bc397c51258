/*
 * Builds a QuotationType from one row, with its id and status and a name resolved through the
 * cached translation map by translation key. The same mapper serves queries both with and without
 * an sty2typ_ordnum column.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class TypeMapper implements RowMapper<QuotationType> {

	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	public TypeMapper() {
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public QuotationType mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		QuotationType type = new QuotationType();
		type.setTypeId(SqlUtils.getLong(rs, "type_id"));
		type.setTypeStatus(SqlUtils.getInt(rs, "type_status"));
		type.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
		if(type.getTranslationKeyId() != null) {
			type.setName(translationMap.get(type.getTranslationKeyId()));
		}
		// When the query has no sty2typ_ordnum column, getInt throws SQLException for the unknown
		// label; the exception is swallowed and the ordinal keeps whatever value QuotationType
		// starts with.
		try {
			type.setOrdnum(rs.getInt("sty2typ_ordnum"));
		} catch(Exception e) {
			// ignore
		}
		return type;
	}

}
