/*
 * Maps one frequency unit row into a FrequencyUnit by reading id, description and translation key
 * id. The display name comes from the translation map held by the cached bean.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.FrequencyUnit;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a frequency unit row. The name is left unset when there is no translation key or it is
 * missing from the map.
 */
public class FrequencyUnitMapper implements RowMapper<FrequencyUnit> 
{
	private final TranslationMapFactoryBean translationMapFactoryBean;	
	
	public FrequencyUnitMapper(){
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }
	
	@Override
	public FrequencyUnit mapRow(final ResultSet rs, final int rowNum) throws SQLException 
	{
		// Fetched again for each row, so every row uses whatever map the bean returns at that
		// moment.
		final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		
		final FrequencyUnit freqUnit = new FrequencyUnit();
		
		freqUnit.setId(SqlUtils.getLong(rs, "id"));
		freqUnit.setDescription(rs.getString("description"));
		freqUnit.setTranslationKeyId(SqlUtils.getLong(rs, "translation_key_id"));

        if(freqUnit.getTranslationKeyId() != null)
        {
            freqUnit.setName( translationMap.get(freqUnit.getTranslationKeyId()) );
        }
       
		// Only these three columns are read, so the query must return them as id, description and
		// translation_key_id.
		return freqUnit;
	}
}
