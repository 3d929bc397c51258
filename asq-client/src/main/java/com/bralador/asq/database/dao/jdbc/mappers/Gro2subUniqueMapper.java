/*
 * Links subsystem rows to preloaded groupings and shares Subsystem objects between them. The
 * subsystems list passed in works as a cache of subsystems already seen: a row whose subsystem id
 * is already in it reuses that object, and otherwise a new translated Subsystem is built and
 * appended. The groups list is only read, but the subsystems list grows across rows and across
 * every query that uses it, so it must allow add. Rows with a NULL, 0 or unknown parent return
 * null.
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

public class Gro2subUniqueMapper implements RowMapper<Gro2sub> 
{
	private final List<Grouping> groups;
	/**
	 * New subsystems are appended to this list during mapping.
	 */
	private final List<Subsystem> subsystems;
	
	private final TranslationMapFactoryBean translationMapFactoryBean;
	
	
	public Gro2subUniqueMapper(final List<Grouping> groups, final List<Subsystem> subsystems)
	{
		this.groups = groups;
		this.subsystems = subsystems;

		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
	}

	@Override
	public Gro2sub mapRow(ResultSet rs, int rowNum) throws SQLException 
	{

		final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		
		// Get the parent grouping and add the subsystem rec to it
		final Long gro2subParentGroupingId = SqlUtils.getLong(rs, "gro2sub_parent_grouping_id");

		// A parent id of 0 counts as no parent, the same as NULL.
		if (gro2subParentGroupingId == null || gro2subParentGroupingId == 0) 
		{
			return null;
		}


		// === GROUPING ===
		
		final Grouping seekGrouping = new Grouping();
		seekGrouping.setGroupingId(gro2subParentGroupingId);
		// The lookup relies on Grouping.equals matching the probe, which carries only the id, and
		// it does a linear scan for each row.
		final int groupIndex = groups.indexOf(seekGrouping);

		Grouping parent = null;
		
		if (groupIndex >= 0) 
		{
			parent = groups.get(groupIndex);			
		}
		else 
		{
			return null;
		}


		// === GRO2SUB ===
		
		final Gro2sub rec = parent.addGro2sub();
		rec.setGro2subOrdnum(rs.getInt("gro2sub_ordnum"));	
		
		
		// === SUBSYSTEM ===		
		final Subsystem seekSubsystem = new Subsystem();
		seekSubsystem.setSubsystemId( SqlUtils.getLong(rs, "subsystem_id") );
		// A subsystem that is found is reused as it is, and none of its fields are refreshed from
		// the current row.
		final int subsystemIndex = subsystems.indexOf(seekSubsystem);
		if (subsystemIndex >= 0) {
			final Subsystem subsystem = subsystems.get(subsystemIndex);
			rec.setSubsystem(subsystem);
		} // Create a new subsystem rec and add it to the set of seen subsystems
		else 
		{
			final Subsystem subsystem = new Subsystem();
			// subsystem_id is read again for the new object, so it is the same id as the probe's.
			subsystem.setSubsystemId( SqlUtils.getLong(rs, "subsystem_id") );
			subsystem.setSubsystemStatus( SqlUtils.getInt(rs, "subsystem_status") );
			subsystem.setTranslationKeyId( SqlUtils.getLong(rs, "translation_key_id") );
			subsystem.setSubsystemDescr( rs.getString("subsystem_descr") );
			subsystem.setAdditionalInformationTranslationKeyId( SqlUtils.getLong(rs, "additional_information_translation_key_id") );
			
			
			if(subsystem.getTranslationKeyId() != null)
			{
				subsystem.setName( translationMap.get(subsystem.getTranslationKeyId()) );
			}
			

			// Additional Information 
			if (subsystem.getAdditionalInformationTranslationKeyId() != null) 
			{
				subsystem.setAdditionalInformation( translationMap.get(subsystem.getAdditionalInformationTranslationKeyId()) );					
			}

			
			rec.setSubsystem(subsystem);
			// Appending the subsystem makes later rows with the same id reuse this instance, so
			// one subsystem under several groupings is a single shared object.
			subsystems.add(subsystem);
		}

		return rec;
	}
}
