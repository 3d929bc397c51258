/*
 * Maps a farm row into a flat Farm without building an Address, a Country or a Customer. The
 * parent customer and the address are kept only as ids, so this mapper needs no translation map
 * and no constructor arguments.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class FarmSimpleMapper implements RowMapper<Farm> 
{
	@Override
	public Farm mapRow(final ResultSet rs, final int rowNum) throws SQLException 
	{				
	    final Farm farm =  new Farm();
	    
	    farm.setId(SqlUtils.getLong(rs, "farm_id" ));
		farm.setTransferId( SqlUtils.getLong(rs, "farm_transfer_id") );
		
		farm.setFarmMainPhone( rs.getString("farm_main_phone") );
		farm.setFarmMobilePhone( rs.getString("farm_mobile_phone") );
		farm.setFarmName( rs.getString("farm_name") );
		farm.setPublicNotes( rs.getString("farm_notes") );
		farm.setPersonalNotes( rs.getString("personal_notes") );
		// The customer is kept as an id taken from farm_parent_customer_id, instead of a Customer
		// object.
		farm.setCustomerId(SqlUtils.getLong(rs, "farm_parent_customer_id"));
		farm.setAddressId(SqlUtils.getLong(rs, "address_id" ));
		farm.setCreated( rs.getTimestamp("farm_created") );
		farm.setUpdated( rs.getTimestamp("farm_updated") );
		farm.setCreatedBy( rs.getString("farm_created_by") );
		farm.setUpdatedBy( rs.getString("farm_updated_by") );
		// Plain getInt and getBoolean turn SQL NULL into 0 and false.
		farm.setModificationNum( rs.getInt("farm_modification_num") );
		
		farm.setActive(rs.getBoolean("farm_active"));

		farm.setSiteLatitude(rs.getBigDecimal("site_latitude"));
		farm.setSiteLongitude(rs.getBigDecimal("site_longitude"));
			
		return farm;
	}
}
