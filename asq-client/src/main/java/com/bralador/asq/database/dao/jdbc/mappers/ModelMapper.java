/*
 * Maps a model row to a Model with its status, a display name from the shared translation name
 * map, and an order number when the query supplies one.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ModelMapper implements RowMapper<Model> {

	private final TranslationMapFactoryBean translationMapFactoryBean;

	public ModelMapper() {
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public Model mapRow(ResultSet rs, int rowNum) throws SQLException {
		Model model = new Model();

		model.setModelId(SqlUtils.getLong(rs, "model_id"));
		model.setModelStatus(SqlUtils.getInt(rs, "model_status"));
		model.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

		if(model.getTranslationKeyId() != null) {
			model.setName(translationMapFactoryBean.getNameMap().get(model.getTranslationKeyId()));
		}

		try {
			// rs.getInt returns 0 for SQL NULL, so a selected but NULL typ2mod_ordnum sets 0
			// rather than leaving the field empty.
			model.setOrdnum(rs.getInt("typ2mod_ordnum"));
		} catch (Exception e) {
			// Not all queries contain typ2mod_ordnum, so in some cases
			// the ordnum field stays empty
		}

		return model;
	}
}
