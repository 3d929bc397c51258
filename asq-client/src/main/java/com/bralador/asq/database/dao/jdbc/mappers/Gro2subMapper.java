/*
 * Links subsystem rows to Grouping objects that are already loaded. Each row names its parent
 * grouping id; the parent is found in the list given to the constructor, and a Gro2sub is obtained
 * from that parent's addGro2sub. The Gro2sub is given the order number and a freshly built,
 * translated Subsystem. mapRow returns null for rows whose parent id is NULL, 0 or not in the
 * list, so the main effect is on the groupings themselves.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Gro2sub;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class Gro2subMapper implements RowMapper<Gro2sub> 
{
	/**
	 * The groupings must be loaded before mapping starts, and this list is only read.
	 */
	private final List<Grouping> parents;
	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	
	public Gro2subMapper(final List<Grouping> cache)
	{
		this.parents = cache;
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}
	 
	
	@Override
	public Gro2sub mapRow(final ResultSet rs, final int rowNum) throws SQLException 
	{
		final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		
		final Long gro2subParentGroupingId = SqlUtils.getLong(rs, "gro2sub_parent_grouping_id");
		
		// A parent id of 0 is treated the same as NULL, meaning the row has no parent.
		if (gro2subParentGroupingId == null || gro2subParentGroupingId == 0) 
		{
			return null;
		} 
		else 
		{						
			final Grouping seek = new Grouping();
			seek.setGroupingId(gro2subParentGroupingId);
			// indexOf compares with equals, so the probe finds a parent only if Grouping equality
			// is decided by the id set here. Each row costs a linear scan of the list.
			final int groupIndex = parents.indexOf(seek);
			
			if (groupIndex >= 0) 
			{
				// A new Subsystem is built for every row, so a subsystem linked under two
				// groupings becomes two distinct objects.
				final Subsystem s = new Subsystem();
				
				s.setSubsystemId( SqlUtils.getLong(rs, "subsystem_id"));
				s.setSubsystemStatus( SqlUtils.getInt(rs, "subsystem_status") );
				s.setTranslationKeyId( SqlUtils.getLong(rs, "translation_key_id") );
				s.setSubsystemDescr( rs.getString("subsystem_descr") );
				s.setAdditionalInformationTranslationKeyId( SqlUtils.getLong(rs, "additional_information_translation_key_id") );
				
				
				if(s.getTranslationKeyId() != null)
				{
					s.setName( translationMap.get(s.getTranslationKeyId()) );
				}
				
				// Additional Information 
				if (s.getAdditionalInformationTranslationKeyId() != null) 
				{
					// The additional information stays unset when its key is NULL.
					s.setAdditionalInformation( translationMap.get(s.getAdditionalInformationTranslationKeyId()) );					
				}
				
				final Grouping parent = parents.get(groupIndex);
				// The record comes from the parent, and that is how it becomes linked to the
				// grouping.
				final Gro2sub rec = parent.addGro2sub();								
				rec.setGro2subOrdnum(rs.getInt("gro2sub_ordnum"));
				rec.setSubsystem(s);				
				return rec;
			}
			
			return null;
		}
	}
}
