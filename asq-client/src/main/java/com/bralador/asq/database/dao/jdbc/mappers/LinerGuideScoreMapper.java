/*
 * Maps a score row and builds its LinerGuideParameter from the same row, using columns that carry
 * the "lgp_" prefix.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.database.entities.LinerGuideScore;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class LinerGuideScoreMapper implements RowMapper<LinerGuideScore> {

	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public LinerGuideScore mapRow(ResultSet rs, int rowNum) throws SQLException {
		LinerGuideScore linerGuideScore = new LinerGuideScore();
		linerGuideScore.setId(SqlUtils.getLong(rs, "id"));
		linerGuideScore.setLinerGuideParameterId(SqlUtils.getLong(rs, "liner_guide_parameter_id"));
		// getBigDecimal keeps the exact decimal value and returns null for a SQL NULL.
		linerGuideScore.setScore(rs.getBigDecimal("score"));

		// With the "lgp_" prefix, LinerGuideParameterMapper reads lgp_id, lgp_description,
		// lgp_parameter_type, lgp_value_type and lgp_translation_key_id, so the query must alias
		// the joined parameter columns that way.
		LinerGuideParameter linerGuideParameter =
				LinerGuideParameterMapper.fetchLinerGuideParameter(translationMapFactoryBean.getNameMap(),
						rs, "lgp_");
		linerGuideScore.setLinerGuideParameter(linerGuideParameter);

		return linerGuideScore;
	}
}
