package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a grouping row and looks up its display name in the cached translation map. The bean lookup
 * runs when the mapper is constructed, so a null bean makes every mapRow call fail with
 * NullPointerException.
 */
public class GroupingMapper implements RowMapper<Grouping> {

	private final TranslationMapFactoryBean translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);

	@Override
	public Grouping mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		Grouping grouping = new Grouping();
		grouping.setGroupingId(SqlUtils.getLong(rs, "grouping_id"));
		grouping.setGroupingStatus(SqlUtils.getInt(rs, "grouping_status"));
		grouping.setGroupingType(SqlUtils.getInt(rs, "grouping_type"));
		// A null key id leaves the name unset, and a key with no translation gives a null name.
		grouping.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
		if (grouping.getTranslationKeyId() != null) {
			grouping.setName(translationMap.get(grouping.getTranslationKeyId()));
		}
		return grouping;
	}

	/**
	 * Reads a grouping from a result set.
	 * If you use this function, make sure that your query selects a column called group_translation_key_id
	 * @param translationMap the translations by translation key id
	 * @param rs the result set
	 * @return grouping that was in the result set
	 * @throws SQLException if an exception in the JDBC driver occurs
	 */
	public static Grouping fetchGrouping(Map<Long, String> translationMap, ResultSet rs) throws SQLException {
		Grouping grouping = new Grouping();
		grouping.setGroupingId(SqlUtils.getLong(rs, "grouping_id"));
		grouping.setGroupingStatus(SqlUtils.getInt(rs, "grouping_status"));
		grouping.setGroupingType(SqlUtils.getInt(rs, "grouping_type"));
		// Unlike mapRow, the key id comes from group_translation_key_id, so joined queries must
		// alias that column.
		grouping.setTranslationKeyId(SqlUtils.getLong(rs, "group_translation_key_id"));
		if (grouping.getTranslationKeyId() != null) {
			grouping.setName(translationMap.get(grouping.getTranslationKeyId()));
		}
		return grouping;
	}
}
