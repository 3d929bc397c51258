/*
 * Attaches each joined type-to-model row to its parent QuotationType in a caller-supplied list,
 * and returns the new link, or null when no parent applies. For a non-zero parent type id it
 * binary-searches the list by type id, builds a Model from the row with its translated name, and
 * lets the found parent create the Typ2mod through addTyp2mod before the ordinal and model are
 * filled in. The list must be sorted ascending by type id for the search to find matches.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Model;
import com.bralador.asq.database.entities.QuotationType;
import com.bralador.asq.database.entities.Typ2mod;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class Typ2modMapper implements RowMapper<Typ2mod> {

	private final List<QuotationType> parents;
	
	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Typ2modMapper.class);
	
	public Typ2modMapper(List<QuotationType> cache) {
		this.parents = cache;
		this.translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public Typ2mod mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		Long typ2modParentTypeId = SqlUtils.getLong(rs, "typ2mod_parent_type_id");
		// A null or zero parent id counts as no parent; the Long is unboxed and compared
		// numerically with 0.
		if(typ2modParentTypeId != null && typ2modParentTypeId != 0) {
			QuotationType seek = new QuotationType();
			seek.setTypeId(typ2modParentTypeId);
			// With parents of type ids 3, 7 and 12, a row whose parent is 7 gives index 1, and a
			// parent of 5 gives a negative index, so the row yields null; null ids compare as
			// equal.
			int bi = Collections.binarySearch(parents, seek, (o1, o2) -> {
				if(o1 == null || o2 == null || o1.getTypeId() == null || o2.getTypeId() == null) {
					return 0;
				}
				return o1.getTypeId().compareTo(o2.getTypeId());
			});
			if (bi >= 0) { 
				Model model = new Model();
				model.setModelId(SqlUtils.getLong(rs, "model_id"));
				model.setModelStatus(SqlUtils.getInt(rs, "model_status"));
				model.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));
				if(model.getTranslationKeyId() != null) {
					model.setName(translationMap.get(model.getTranslationKeyId()));
				}
				QuotationType parent = parents.get(bi);
				Typ2mod rec = parent.addTyp2mod();
				rec.setTyp2modOrdnum(rs.getInt("typ2mod_ordnum"));
				rec.setModel(model);
				rec.setModelId(model.getModelId());
				return rec;
			}
			
		} else {
			// Only the null-or-zero case is logged; a parent id missing from the list returns null
			// without a log line.
			LOGGER.debug("Join record without parent typ2mod:" + typ2modParentTypeId);
		}
		
		return null;
	}

}
