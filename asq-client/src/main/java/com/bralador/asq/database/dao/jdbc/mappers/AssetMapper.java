/*
 * Builds full Asset records from a joined row and attaches them to quotations that are already
 * loaded. mapRow finds the parent quotation by binary search in the shared sorted list and reads
 * the grouping and subsystem. It then branches on asset_type: a component asset creates a
 * Component and may carry a consumable, while a consumable asset requires one. The record comes
 * from the parent's addAsset, and the common asset columns are copied onto it afterwards. Names
 * come from the cached translation map, and the static helpers of the Subsystem, Consumable,
 * ConsumableType and MeasurementUnitCustom mappers read their related columns from the same row.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.client.comparator.GenericSyncEntityComparator;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.cache.TranslationMapFactoryBean;
import com.bralador.asq.database.entities.Asset;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.ConsumableType;
import com.bralador.asq.database.entities.Grouping;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Quotation;
import com.bralador.asq.database.entities.Subsystem;
import com.bralador.asq.database.entities.SyncEntity;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class AssetMapper implements RowMapper<Asset> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AssetMapper.class);
    /**
     * Shared by reference across all rows. It must stay sorted in GenericSyncEntityComparator
     * order for the binary search in mapRow to find parents.
     */
    private final List<Quotation> parents;
    private final TranslationMapFactoryBean translationMapFactoryBean;

    public AssetMapper(final List<Quotation> cache) {
        parents = cache;
        translationMapFactoryBean = ApplicationCache.getInstance().getCacheBean(TranslationMapFactoryBean.class);
    }

    @Override
    public Asset mapRow(ResultSet rs, int rowNum) throws SQLException {
        Map<Long, String> translationMap = translationMapFactoryBean.getNameMap();
        final Long assetParentQuotationId = SqlUtils.getLong(rs, "asset_parent_quotation_id");
        // A null or zero parent id makes the row map to null before any other column is read.
        if (assetParentQuotationId == null || assetParentQuotationId == 0) {
            return null;
        }

        SyncEntity seek = new SyncEntity();
        seek.setId(assetParentQuotationId);

        // A negative index from binarySearch means no quotation has this id, so the row is logged
        // and dropped.
        int bi = Collections.binarySearch(parents, seek, new GenericSyncEntityComparator());
        if (bi < 0) {
            LOGGER.error("Join record without parent quotation: {}", assetParentQuotationId);
            return null;
        } else {

            Quotation parent = parents.get(bi);

            // ResultSet.getInt reads SQL NULL as 0, so a null type is treated like type 0 in the
            // branch below.
            final int assetType = rs.getInt("asset_type");
            
            // The grouping is used only for its id, which is passed to addAsset. Its name and type
            // are resolved but the object is never attached to the asset.
            Grouping group = new Grouping();
            group.setGroupingId(SqlUtils.getLong(rs, "grouping_id"));
            group.setTranslationKeyId(SqlUtils.getLong(rs, "group_translation_key_id"));
            group.setGroupingType(rs.getInt("grouping_type"));            
            if (group.getTranslationKeyId() != null) {
                group.setName(translationMap.get(group.getTranslationKeyId()));
            }

            // The subsystem is built before the type check, so it is also read for rows that are
            // later dropped. In the component branch its id is copied onto both the component and
            // the asset record.
            Subsystem subsystem = SubsystemMapper.fetchSubsystem(translationMap, rs);
            
            Asset rec = null;
            
            // assetType is boxed to Integer for this equals call, so a match needs the constant to
            // be an Integer of the same value.
            if(Asset.ASSET_TYPE_COMPONENT.equals(assetType)) {
                final Long componentId = SqlUtils.getLong(rs, "asset_component_id");
                // A component asset without a component id cannot be attached, so the row maps to
                // null.
                if(componentId == null) {
                    return null;
                }
    
                Component component = new Component();
                component.setComponentId(componentId);
                component.setFavorite(rs.getInt("component_favorite"));
                component.setTranslationKeyId(SqlUtils.getLong(rs, "component_translation_key_id"));
                component.setArticleNumber(rs.getString("component_article_number"));
                component.setComponentCapacity(rs.getInt("component_capacity"));
                component.setComponentConsumption(rs.getBigDecimal("component_consumption"));
                component.setCountEditable(rs.getBoolean("component_count_editable"));
                component.setInstallationDateEditable(rs.getBoolean("component_installation_date_editable"));
                component.setDefaultCountFormula(rs.getString("component_default_count_formula"));
                component.setDefaultCleaningVolume(rs.getInt("component_default_cleaning_volume"));
                component.setDefaultDisinfectionVolume(rs.getInt("component_default_disinfection_volume"));
                component.setSupportContractAvailable(rs.getBoolean("component_support_contract_available"));
                component.setPulsatorIncluded(rs.getBoolean("pulsator_included"));
                component.setAcrIncluded(rs.getBoolean("acr_included"));
                component.setModelKey(rs.getString("model_key"));
                component.setSubsystem(subsystem);
                component.setSubsystemId(subsystem.getSubsystemId());
                if (component.getTranslationKeyId() != null) {
                    component.setName(translationMap.get(component.getTranslationKeyId()));
                }
                // Every later setting in this branch goes onto the record returned by the parent's
                // addAsset.
                rec = parent.addAsset(component, group.getGroupingId(), Asset.ASSET_TYPE_COMPONENT);
                rec.setSubsystemId(subsystem.getSubsystemId());
                // For components the consumable is optional. When fillConsumable returns null, no
                // consumable, consumable types or consumable unit are set.
                Consumable consumable = ConsumableMapper.fillConsumable(translationMap, rs, "asset_consumable_id", "consumable_translation_key_id", 
                    "consumable_article_number", "consumable_grosp_code", 
                    "consumable_quantity_in_package", "consumable_status", 
                    "consumabletype_id", "consumable_favorite");
                if(consumable != null) {
                    rec.setAssetConsumable(consumable);
                    // Two separate types are read: the consumable's own type from the default
                    // columns, and the asset-level type from the asset_consumabletype_ columns.
                    // Each is set only when it is not null.
                    ConsumableType consumableType = ConsumableTypeMapper.fetchConsumableType(translationMap,rs);
                    ConsumableType assetConsumableType = ConsumableTypeMapper.fillConsumableType(translationMap,rs, "asset_consumabletype_id", 
                        "asset_consumabletype_translation_key_id", "asset_consumabletype_entity_id");
                    if (consumableType != null) {
                        consumable.setConsumableType(consumableType);
                    }
                    if (assetConsumableType != null) {
                        rec.setAssetConsumableType(assetConsumableType);
                    }
                    MeasurementUnit consumableMeasurementUnit = MeasurementUnitCustomMapper.fillMeasurementUnit(translationMap,rs, 
                        "consumable_measurement_unit_short_name_translation_key_id", "consumable_measurement_unit_full_name_translation_key_id", 
                        "consumable_measurement_unit_id", "consumable_measurement_system_id", 
                        "consumable_measurement_system_translation_key_id", "consumable_measurement_unit_type_id", "consumable_measurement_unit_category");
                    consumable.setMeasurementUnit(consumableMeasurementUnit);
                }
            } else if (Asset.ASSET_TYPE_CONSUMABLE.equals(assetType)) {
                // A consumable asset needs its consumable, so when fillConsumable returns null the
                // row maps to null before addAsset is called.
                Consumable consumable = ConsumableMapper.fillConsumable(translationMap, rs, "asset_consumable_id", "consumable_translation_key_id", 
                    "consumable_article_number", "consumable_grosp_code", 
                    "consumable_quantity_in_package", "consumable_status", 
                    "consumabletype_id", "consumable_favorite");
                if(consumable == null) {
                    return null;
                }
                rec = parent.addAsset(consumable, group.getGroupingId(), Asset.ASSET_TYPE_CONSUMABLE);
                ConsumableType consumableType = ConsumableTypeMapper.fetchConsumableType(translationMap,rs);
                ConsumableType assetConsumableType = ConsumableTypeMapper.fillConsumableType(translationMap,rs, "asset_consumabletype_id", 
                    "asset_consumabletype_translation_key_id", "asset_consumabletype_entity_id");
                if (consumableType != null) {
                    consumable.setConsumableType(consumableType);
                }
                if (assetConsumableType != null) {
                    rec.setAssetConsumableType(assetConsumableType);
                    // The replacement-kit flag is set only in this branch. It is true only if the
                    // asset consumable type's entity type name is exactly "cartridge" and
                    // Utils.isCartridgeServiceKit accepts the consumable's article number. For
                    // example, type "cartridge" with an article number that the check rejects
                    // gives false.
                    rec.setReplacementKit("cartridge".equals(assetConsumableType.getEntityTypeName())
                        && Utils.isCartridgeServiceKit(consumable.getConsumableArticleNumber()));
                }
                MeasurementUnit consumableMeasurementUnit = MeasurementUnitCustomMapper.fillMeasurementUnit(translationMap,rs, 
                    "consumable_measurement_unit_short_name_translation_key_id", "consumable_measurement_unit_full_name_translation_key_id", 
                    "consumable_measurement_unit_id", "consumable_measurement_system_id", 
                    "consumable_measurement_system_translation_key_id", "consumable_measurement_unit_type_id", "consumable_measurement_unit_category");
                consumable.setMeasurementUnit(consumableMeasurementUnit);
            } else {
                // Any other asset type leaves rec null, so the row maps to null.
                return rec;
            }
            
            // These columns are shared by both branches. Plain getInt and getBoolean turn SQL NULL
            // into 0 or false, while the milkings and usage-month columns go through
            // SqlUtils.getInt instead.
            rec.setAssetType(assetType);
            rec.setAssetOrdnum(rs.getInt("asset_ordnum"));
            rec.setParentAssetOrdnum(rs.getInt("parent_asset_ordnum"));
            
            rec.setAssetInstallationDate(rs.getDate("asset_installation_date"));
            rec.setAssetQuantity(rs.getBigDecimal("asset_quantity"));
            rec.setAssetSupplementaryQuantity(rs.getBigDecimal("asset_supplementary_quantity"));
            rec.setAssetConsumableQuantity(rs.getBigDecimal("asset_consumable_quantity"));
            rec.setAssetExchangeInterval(rs.getInt("asset_exchange_interval"));
            rec.setAssetCompatibleFlag(rs.getInt("asset_compatible_flag"));
            rec.setAssetRequestIntervalFlag(rs.getInt("asset_request_interval_flag"));
            rec.setAdditional(rs.getBoolean("is_additional"));
            rec.setRequestedMilkingsNumber(SqlUtils.getInt(rs, "requested_milkings_number"));
            rec.setFirstDeliveryDate(rs.getDate("first_delivery_date"));
            rec.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
            rec.setDisinfectionVolume(rs.getBigDecimal("disinfection_volume"));
            rec.setCleaningIntervalChoice(rs.getInt("cleaning_interval_choice"));
            rec.setCleaningInterval(rs.getInt("cleaning_interval"));
            rec.setComponentName(rs.getString("asset_component_name"));
            rec.setConsumptionMultiplier(rs.getBigDecimal("consumption_multiplier"));
            rec.setDynamicallyAdded(rs.getBoolean("dynamically_added"));
            rec.setUsageStartMonth(SqlUtils.getInt(rs, "usage_start_month"));
            rec.setUsageEndMonth(SqlUtils.getInt(rs, "usage_end_month"));
            rec.setFirstYearOnly(rs.getBoolean("first_year_only"));
            rec.setUsesPerTowel(rs.getInt("uses_per_towel"));
            rec.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
            // The asset's own unit is read through MeasurementUnitCustomMapper's default column
            // set. It is separate from the consumable's unit, which was read above from the
            // consumable_measurement_ columns.
            MeasurementUnit assetMeasurementUnit = MeasurementUnitCustomMapper.fetchMeasurementUnit(translationMap,rs);
            rec.setAssetMeasurementUnit(assetMeasurementUnit);
            
            return rec;
        }
    }

}
