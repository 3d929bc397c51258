/*
 * Builds a FormulaParameter from one row's parameter columns, and when the row names an instance
 * key it builds that key from the same row through InstanceKeyMapper, passing on the translation
 * map. mapRow gets the map from the cached bean for each row and hands off to the static method,
 * which other mappers can call with their own map.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.FormulaParameter;
import com.bralador.asq.database.entities.InstanceKey;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class FormulaParameterMapper implements RowMapper<FormulaParameter> 
{
	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	public FormulaParameterMapper(){
		// The bean is looked up only once, here, but mapRow asks it for the name map on every row.
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public FormulaParameter mapRow(ResultSet rs, int rowNum) throws SQLException 
	{
		return fetchFormulaParameter(translationMapFactoryBean.getNameMap(), rs);
	}


	/**
	 * The instance key is mapped from the same row only when INSTANCE_KEY_ID is non-null.
	 * Otherwise it stays unset.
	 */
	public static FormulaParameter fetchFormulaParameter(final Map<Long, String> translationMap, final ResultSet rs) throws SQLException 
	{
		final FormulaParameter p = new FormulaParameter();
		
		p.setId(SqlUtils.getLong(rs, "PARAMETER_ID"));
		p.setName(rs.getString("PARAMETER_NAME"));
		p.setParameterKey(rs.getString("PARAMETER_KEY"));
		// The id is stored even when no key object is built, and the null test below reads it
		// back.
		p.setInstanceKeyId( SqlUtils.getLong(rs, "INSTANCE_KEY_ID") );
		
		if (p.getInstanceKeyId() != null) 
		{
			// Handle instance key-object
			final InstanceKey ik = InstanceKeyMapper.fetchInstanceKey(translationMap, rs);
			
			p.setInstanceKey(ik);			
		}

		return p;
	}
}
