/*
 * Maps a liner parameter value row and attaches up to two LinerGuideParameter objects read from
 * the same row: the parameter the value belongs to, using columns prefixed "lgp_", and, if
 * present, a value parameter using columns prefixed "lgpv_". Both come from
 * LinerGuideParameterMapper's prefixed reader with the current translation map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.LinerParameterValue;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class LinerParameterValueMapper implements RowMapper<LinerParameterValue> {

	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public LinerParameterValue mapRow(ResultSet rs, int rowNum) throws SQLException {
		LinerParameterValue linerParameterValue = new LinerParameterValue();
		linerParameterValue.setId(SqlUtils.getLong(rs, "id"));
		// The liner_id column is stored as the consumable id.
		linerParameterValue.setConsumableId(SqlUtils.getLong(rs, "liner_id"));
		linerParameterValue.setLinerGuideParameterId(SqlUtils.getLong(rs, "liner_guide_parameter_id"));
		linerParameterValue.setValueParameterId(SqlUtils.getLong(rs, "value_parameter_id"));
		linerParameterValue.setValue(rs.getBigDecimal("value"));

		// This always runs, so the lgp_ columns must be selected even when their values are NULL.
		LinerGuideParameter linerGuideParameter =
				LinerGuideParameterMapper.fetchLinerGuideParameter(translationMapFactoryBean.getNameMap(),
						rs, "lgp_");
		linerParameterValue.setLinerGuideParameter(linerGuideParameter);

		// There could be a parameter value parameter
		if (linerParameterValue.getValueParameterId() != null) {
			// Runs only when value_parameter_id is not null. The "lgpv_" prefix keeps these
			// columns apart from the "lgp_" ones in the same row, so both can be read.
			LinerGuideParameter valueParameter =
				LinerGuideParameterMapper.fetchLinerGuideParameter(translationMapFactoryBean.getNameMap(),
						rs, "lgpv_");
			linerParameterValue.setValueParameter(valueParameter);
		}
		return linerParameterValue;
	}
}
