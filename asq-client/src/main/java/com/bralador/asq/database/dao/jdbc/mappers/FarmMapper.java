/*
 * Maps one joined row into a Farm together with its Address and that address's Country, and
 * attaches the Customer given to the constructor. The row must carry the farm, address and country
 * columns together. The country's display name is resolved through the translation map from the
 * cached TranslationMapFactoryBean. Every Farm built by one instance shares the same parent
 * Customer object.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Address;
import com.bralador.asq.database.entities.Country;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class FarmMapper implements RowMapper<Farm> 
{	
	private final TranslationMapFactoryBean translationMapFactoryBean;
	/**
	 * The parent is fixed at construction, so mapping farms for another customer needs a new
	 * mapper instance.
	 */
	private final Customer parent;
	
	public FarmMapper(final Customer parent)
	{
		translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
		this.parent = parent;
	}
	

	@Override
	public Farm mapRow(final ResultSet rs, final int rowNum) throws SQLException 
	{
		// The map is fetched per row, and here it is used only for the country name.
		final Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
		
		final Address addr = new Address();
		addr.setId( SqlUtils.getLong(rs, "address_id") );
		addr.setTransferId( SqlUtils.getLong(rs, "address_transfer_id") );
		addr.setAddressCountryId( SqlUtils.getLong(rs, "address_country_id") );
		addr.setStreetAddress( rs.getString("street_address") );
		addr.setStreetAddress2( rs.getString("street_address2") );
		addr.setCity( rs.getString("city") );
		addr.setZipCode( rs.getString("zip_code") );
		// ResultSet.getBoolean returns false for SQL NULL, so a NULL flag reads as not the same as
		// the legal address.
		addr.setSameAsLegalAddress( rs.getBoolean("same_as_legal_address") );
				
		final Country country = new Country();		
		country.setCountryId( SqlUtils.getLong(rs, "country_id") );
		country.setCountryCode( rs.getString("country_code") );
		country.setCountryFullName( rs.getString("country_full_name") );
		country.setTranslationKeyId( SqlUtils.getLong(rs, "translation_key_id") );

	    // The country name stays unset when the translation key is NULL. It is also null when the
	    // key is missing from the map.
	    if(country.getTranslationKeyId() != null)
	    {
	    	country.setName( translationMap.get(country.getTranslationKeyId()) );
	    }
	    
	    addr.setCountry(country);
		
	    // The address and the parent customer go in through the constructor, and the farm's own
	    // columns are set afterwards.
	    final Farm farm =  new Farm(addr, parent);
	    
	    farm.setId(SqlUtils.getLong(rs, "farm_id" ));
		farm.setTransferId( SqlUtils.getLong(rs, "farm_transfer_id") );
		farm.setFarmName( rs.getString("farm_name") );
		
		farm.setFarmMainPhone( rs.getString("farm_main_phone") );
		farm.setFarmMobilePhone( rs.getString("farm_mobile_phone") );
		farm.setPublicNotes( rs.getString("farm_notes") );
		farm.setPersonalNotes( rs.getString("personal_notes") );
		farm.setCreated( rs.getTimestamp("farm_created") );
		farm.setUpdated( rs.getTimestamp("farm_updated") );
		farm.setCreatedBy( rs.getString("farm_created_by") );
		farm.setUpdatedBy( rs.getString("farm_updated_by") );
		// ResultSet.getInt returns 0 for SQL NULL, so a NULL modification number reads as 0. The
		// same applies to farm_active below, which reads as false.
		farm.setModificationNum( rs.getInt("farm_modification_num") );
		
		farm.setActive(rs.getBoolean("farm_active"));

		farm.setSiteLatitude(rs.getBigDecimal("site_latitude"));
		farm.setSiteLongitude(rs.getBigDecimal("site_longitude"));

		// address_id is the same column used for addr.setId, so the farm's addressId always equals
		// the id of its embedded Address.
		farm.setAddressId(SqlUtils.getLong(rs, "address_id" ));
			
		return farm;
	}
}
