/*
 * Copies one asset row into a flat Asset that holds raw foreign ids (component, consumable,
 * consumable type, grouping, subsystem, entity and measurement unit) instead of resolved objects.
 * It does no parent quotation lookup and resolves no translation names. Unlike the joined mapper
 * it never returns null and accepts any asset_type. It reads the grouping and consumable type from
 * asset_-prefixed columns such as asset_grouping_id and asset_consumable_type_id.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AssetSimpleMapper implements RowMapper<Asset> {


    @Override
    public Asset mapRow(ResultSet rs, int rowNum) throws SQLException {
        

        Asset asset = new Asset();
        
        asset.setAssetInstallationDate(rs.getDate("asset_installation_date"));
        asset.setAssetParentQuotationId(SqlUtils.getLong(rs, "asset_parent_quotation_id"));
        asset.setAssetComponentId(SqlUtils.getLong(rs, "asset_component_id"));
        asset.setAssetOrdnum(rs.getInt("asset_ordnum"));
        asset.setParentAssetOrdnum(rs.getInt("parent_asset_ordnum"));
        asset.setGroupId(SqlUtils.getLong(rs, "asset_grouping_id"));
        // asset_type goes through SqlUtils.getInt here, whereas the joined mapper uses
        // ResultSet.getInt, which yields 0 for NULL.
        asset.setAssetType(SqlUtils.getInt(rs, "asset_type"));
        asset.setConsumableId(SqlUtils.getLong(rs, "asset_consumable_id"));
        asset.setConsumableTypeId(SqlUtils.getLong(rs, "asset_consumable_type_id"));
        asset.setAssetMeasurementUnitId(SqlUtils.getLong(rs, "asset_measurement_unit_id"));
        asset.setAssetQuantity(rs.getBigDecimal("asset_quantity"));
        asset.setAssetSupplementaryQuantity(rs.getBigDecimal("asset_supplementary_quantity"));
        asset.setAssetConsumableQuantity(rs.getBigDecimal("asset_consumable_quantity"));
        asset.setSubsystemId(SqlUtils.getLong(rs, "asset_subsystem_id"));
        // The plain getInt and getBoolean reads in this list return 0 or false for SQL NULL, so a
        // null flag, interval or count looks the same as zero after mapping.
        asset.setAssetCompatibleFlag(rs.getInt("asset_compatible_flag"));
        asset.setAssetRequestIntervalFlag(rs.getInt("asset_request_interval_flag"));
        asset.setEntityId(SqlUtils.getLong(rs, "asset_entity_id")); 
        asset.setAssetExchangeInterval(rs.getInt("asset_exchange_interval"));
        asset.setAdditional(rs.getBoolean("is_additional"));
        asset.setRequestedMilkingsNumber(SqlUtils.getInt(rs, "requested_milkings_number"));
        asset.setFirstDeliveryDate(rs.getDate("first_delivery_date"));
        asset.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
        asset.setDisinfectionVolume(rs.getBigDecimal("disinfection_volume"));
        asset.setCleaningIntervalChoice(rs.getInt("cleaning_interval_choice"));
        asset.setCleaningInterval(rs.getInt("cleaning_interval"));   
        asset.setComponentName(rs.getString("asset_component_name"));
        asset.setConsumptionMultiplier(rs.getBigDecimal("consumption_multiplier"));
        asset.setDynamicallyAdded(rs.getBoolean("dynamically_added"));
        asset.setUsageStartMonth(SqlUtils.getInt(rs, "usage_start_month"));
        asset.setUsageEndMonth(SqlUtils.getInt(rs, "usage_end_month"));
        asset.setFirstYearOnly(rs.getBoolean("first_year_only"));
        asset.setUsesPerTowel(rs.getInt("uses_per_towel"));
        asset.setRequestedMaxInterval(rs.getInt("requested_max_interval"));


        return asset;
    }

}
