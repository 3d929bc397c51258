/*
 * Maps a model-to-grouping row onto one of a given list of parent models: it finds the parent by
 * id, obtains the link record from the parent's addMod2gro and fills in a Grouping named through
 * the shared translation map. Rows with no parent id, or whose parent is not in the list, yield
 * null instead of a record, so the mapped result list can hold nulls.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Mod2gro;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class Mod2groMapper implements RowMapper<Mod2gro> {

	/**
	 * Searched with binary search on modelId, so the list must be sorted by ascending modelId; the
	 * field holds the caller's list itself.
	 */
	private final List<Model> parents;
	private final TranslationMapFactoryBean translationMapFactoryBean;

	public Mod2groMapper(List<Model> cache) {
		this.parents = cache;
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public Mod2gro mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		Long mod2groParentModelId = SqlUtils.getLong(rs, "mod2gro_parent_model_id");

		if (mod2groParentModelId == null || mod2groParentModelId == 0) {
			return null;
		}

		Model seek = new Model();
		seek.setModelId(mod2groParentModelId);
		// With parents of ids 3, 7 and 12 and a row parent id of 7, the search returns index 1;
		// for id 8 it returns a negative value and the row maps to null.
		int index = Collections.binarySearch(parents, seek, (o1, o2) -> {
			if (o1 == null || o2 == null || o1.getModelId() == null || o2.getModelId() == null) {
				return 0;
			}

			return o1.getModelId().compareTo(o2.getModelId());
		});

		if (index >= 0) {
			Grouping grouping = new Grouping();

			grouping.setGroupingId(SqlUtils.getLong(rs, "grouping_id"));
			grouping.setGroupingStatus(SqlUtils.getInt(rs, "grouping_status"));
			grouping.setGroupingType(SqlUtils.getInt(rs, "grouping_type"));
			grouping.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
			grouping.setGroupingType(rs.getInt("grouping_type"));

			if (grouping.getTranslationKeyId() != null) {
				grouping.setName(translationMap.get(grouping.getTranslationKeyId()));
			}

			Model parent = parents.get(index);
			Mod2gro rec = parent.addMod2gro();
			rec.setMod2groOrdnum(rs.getInt("mod2gro_ordnum"));
			rec.setGrouping(grouping);
			rec.setGroupingId(grouping.getGroupingId());

			return rec;
		}

		return null;
	}
}
