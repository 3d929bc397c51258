package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.LinerGuideParameter;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class LinerGuideParameterMapper implements RowMapper<LinerGuideParameter> {

	// Indices into COLUMN_NAMES
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_DESCRIPTION = 1;
	private static final int COLUMN_PARAMETER_TYPE = 2;
	private static final int COLUMN_VALUE_TYPE = 3;
	private static final int COLUMN_TRANSLATION_KEY_ID = 4;

	/**
	 * The order must match the COLUMN_ indices above. A new column needs both an entry here and
	 * its own index.
	 */
	private static final String[] COLUMN_NAMES = {"id", "description", "parameter_type", "value_type",
			"translation_key_id"};

	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public LinerGuideParameter mapRow(ResultSet rs, int rowNum) throws SQLException {
		return fetchLinerGuideParameter(translationMapFactoryBean.getNameMap(), rs, COLUMN_NAMES);
	}

	/**
	 * Reads one parameter from the given column names, indexed by the COLUMN_ constants, so
	 * columns must hold at least five entries.
	 */
	private static LinerGuideParameter fetchLinerGuideParameter(Map<Long, String> translationMap, ResultSet rs,
																String... columns) throws SQLException {
		LinerGuideParameter rec = new LinerGuideParameter();
		rec.setId(SqlUtils.getLong(rs, columns[COLUMN_ID]));
		rec.setDescription(rs.getString(columns[COLUMN_DESCRIPTION]));
		// The parameter and value types use getInt, so a NULL reads as 0.
		rec.setParameterType(rs.getInt(columns[COLUMN_PARAMETER_TYPE]));
		rec.setValueType(rs.getInt(columns[COLUMN_VALUE_TYPE]));
		rec.setTranslationKeyId(SqlUtils.getLong(rs, columns[COLUMN_TRANSLATION_KEY_ID]));
		if (rec.getTranslationKeyId() != null) {
			rec.setName(translationMap.get(rec.getTranslationKeyId()));
		}
		return rec;
	}

	/**
	 * Used when the column names carry a prefix, for example when several parameters are read from the same row.
	 *
	 * @param translationMap   the translations by translation key id
	 * @param rs               the result set object
	 * @param columnNamePrefix the prefix of the column names
	 * @return the entity based on the given prefix
	 * @throws SQLException if there's an error reading from the result set
	 */
	public static LinerGuideParameter fetchLinerGuideParameter(Map<Long, String> translationMap, ResultSet rs,
															   String columnNamePrefix) throws SQLException {
		// A call with a single String argument reaches this method rather than the varargs one,
		// because Java picks non-varargs overloads first.
		String[] prefixedColumnNames = new String[COLUMN_NAMES.length];
		for (int i = 0; i < prefixedColumnNames.length; i++) {
			// With the prefix "lgp_" this reads lgp_id, lgp_description, lgp_parameter_type,
			// lgp_value_type and lgp_translation_key_id.
			prefixedColumnNames[i] = columnNamePrefix + COLUMN_NAMES[i];
		}

		return fetchLinerGuideParameter(translationMap, rs, prefixedColumnNames);
	}

}
