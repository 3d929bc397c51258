/*
 * Maps one row to an AssetVmsInstance keyed by quotation, subsystem and asset ordinal, adding the
 * VMS instance ordinal and the exclude flag, with no lookups.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.AssetVmsInstance;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AssetVmsInstanceSimpleMapper implements RowMapper<AssetVmsInstance> {


    @Override
    public AssetVmsInstance mapRow(ResultSet rs, int rowNum) throws SQLException {
        

        AssetVmsInstance vmsInstanceAssetData = new AssetVmsInstance();
        
        vmsInstanceAssetData.setQuotationId(SqlUtils.getLong(rs, "quotation_id"));
        vmsInstanceAssetData.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));
        vmsInstanceAssetData.setAssetOrdnum(rs.getInt("asset_ordnum"));
        vmsInstanceAssetData.setVmsInstanceOrdnum(rs.getInt("vms_instance_ordnum"));
        // Per ResultSet.getBoolean and getInt, a NULL exclude_sub_system reads as false and NULL
        // ordinals read as 0.
        vmsInstanceAssetData.setExcludeSubSystem(rs.getBoolean("exclude_sub_system"));
    
        return vmsInstanceAssetData;
    }

}
