/*
 * Maps a row of locally stored liner guide data: the typed values of a parameter and the parameter
 * itself, which is read from the same row through its "lgp_"-prefixed columns.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.LocalLinerGuideData;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class LocalLinerGuideMapper implements RowMapper<LocalLinerGuideData> {

	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public LocalLinerGuideData mapRow(ResultSet rs, int rowNum) throws SQLException {
		LocalLinerGuideData quotationLinerGuideData = new LocalLinerGuideData();
		quotationLinerGuideData.setLinerGuideParameterId(SqlUtils.getLong(rs, "liner_guide_parameter_id"));
		// getInt and getBoolean turn a SQL NULL into 0 and false, so a value that is not set looks
		// the same as a stored 0 or false.
		quotationLinerGuideData.setValueInteger(rs.getInt("value_integer"));
		quotationLinerGuideData.setValueBoolean(rs.getBoolean("value_boolean"));
		// A NULL timestamp, by contrast, stays null.
		quotationLinerGuideData.setValueTimestamp(rs.getTimestamp("value_timestamp"));

		// The query must select the parameter's columns with the "lgp_" prefix, for example lgp_id
		// and lgp_translation_key_id.
		LinerGuideParameter linerGuideParameter =
				LinerGuideParameterMapper.fetchLinerGuideParameter(translationMapFactoryBean.getNameMap(),
						rs, "lgp_");
		quotationLinerGuideData.setLinerGuideParameter(linerGuideParameter);

		return quotationLinerGuideData;
	}
}
