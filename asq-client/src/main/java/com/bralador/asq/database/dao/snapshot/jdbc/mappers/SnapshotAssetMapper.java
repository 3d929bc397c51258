/*
 * Builds one SnapshotAsset per row of the asset query, as a Spring RowMapper with no state kept
 * between rows. Ids and the optional type, milking count and usage months go through the SqlUtils
 * getLong and getInt helpers. Ordering numbers, flags, intervals and uses per towel go through
 * rs.getInt and rs.getBoolean, which yield 0 or false on SQL NULL. Quantities, volumes and the
 * multiplier stay BigDecimal, so NULL stays null.
 */
package com.bralador.asq.database.dao.snapshot.jdbc.mappers;

import com.bralador.asq.database.entities.snapshot.SnapshotAsset;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import static com.bralador.asq.utils.SqlUtils.getInt;
import static com.bralador.asq.utils.SqlUtils.getLong;

public class SnapshotAssetMapper implements RowMapper<SnapshotAsset> {

    @Override
    public SnapshotAsset mapRow(final ResultSet rs, int rowNum) throws SQLException {
        // A new entity per call keeps rows independent even when JdbcTemplate reuses this mapper.
        final SnapshotAsset snapshotAsset = new SnapshotAsset();
        snapshotAsset.setId(getLong(rs, "id"));
        snapshotAsset.setSnapshotId(getLong(rs, "snapshot_id"));
        snapshotAsset.setInstallationDate(rs.getDate("installation_date"));
        snapshotAsset.setComponentId(getLong(rs, "component_id"));
        // ordnum and parent_ordnum use rs.getInt, so a NULL parent ordering number reads as 0.
        snapshotAsset.setOrdnum(rs.getInt("ordnum"));
        snapshotAsset.setParentOrdnum(rs.getInt("parent_ordnum"));
        // The group id is read from the grouping_id column, not a group_id column.
        snapshotAsset.setGroupId(getLong(rs, "grouping_id"));
        // The column is named plain type and goes through the SqlUtils getInt helper rather than
        // rs.getInt.
        snapshotAsset.setAssetType(getInt(rs, "type"));
        snapshotAsset.setConsumableId(getLong(rs, "consumable_id"));
        snapshotAsset.setConsumableTypeId(getLong(rs, "consumable_type_id"));
        snapshotAsset.setMeasurementUnitId(getLong(rs, "measurement_unit_id"));
        snapshotAsset.setQuantity(rs.getBigDecimal("quantity"));
        snapshotAsset.setSupplementaryQuantity(rs.getBigDecimal("supplementary_quantity"));
        snapshotAsset.setConsumableQuantity(rs.getBigDecimal("consumable_quantity"));
        snapshotAsset.setSubsystemId(getLong(rs, "subsystem_id"));
        // Both flag columns are integers here, not booleans, and NULL reads as 0.
        snapshotAsset.setCompatibleFlag(rs.getInt("compatible_flag"));
        snapshotAsset.setRequestIntervalFlag(rs.getInt("request_interval_flag"));
        snapshotAsset.setRequestedMilkingsNumber(getInt(rs, "requested_milkings_number"));
        snapshotAsset.setEntityId(getLong(rs, "entity_id"));
        snapshotAsset.setExchangeInterval(rs.getInt("exchange_interval"));
        // The column is_additional fills the additional property.
        snapshotAsset.setAdditional(rs.getBoolean("is_additional"));
        snapshotAsset.setFirstDeliveryDate(rs.getDate("first_delivery_date"));
        snapshotAsset.setCleaningIntervalChoice(rs.getInt("cleaning_interval_choice"));
        // The cleaning interval choice and interval use rs.getInt, so NULL becomes 0.
        snapshotAsset.setCleaningInterval(rs.getInt("cleaning_interval"));
        snapshotAsset.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
        snapshotAsset.setDisinfectionVolume(rs.getBigDecimal("disinfection_volume"));
        snapshotAsset.setComponentName(rs.getString("component_name"));
        snapshotAsset.setConsumptionMultiplier(rs.getBigDecimal("consumption_multiplier"));
        snapshotAsset.setDynamicallyAdded(rs.getBoolean("dynamically_added"));
        // The usage months go through the SqlUtils helper, unlike the ordering numbers above.
        snapshotAsset.setUsageStartMonth(getInt(rs, "usage_start_month"));
        snapshotAsset.setUsageEndMonth(getInt(rs, "usage_end_month"));
        snapshotAsset.setFirstYearOnly(rs.getBoolean("first_year_only"));
        snapshotAsset.setUsesPerTowel(rs.getInt("uses_per_towel"));
        snapshotAsset.setRequestedMaxInterval(rs.getInt("requested_max_interval"));
        return snapshotAsset;
    }
}
