/*
 * Maps a template asset row into a TemplateAsset: its place in the asset tree, the component or
 * consumable it stands for with unit and quantities, and the cleaning, seasonal usage and interval
 * settings. Most nullable ids go through SqlUtils, while counts and flags use primitive JDBC
 * getters that turn NULL into 0 or false.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateAsset;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateAssetMapper implements RowMapper<TemplateAsset> {

	@Override
	public TemplateAsset mapRow(ResultSet rs, int rowNum) throws SQLException {
		TemplateAsset templateAsset = new TemplateAsset();

		templateAsset.setId(SqlUtils.getLong(rs, "id"));
		templateAsset.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		templateAsset.setComponentId(SqlUtils.getLong(rs, "component_id"));
		// Position fields use primitive getters, so a NULL parent position becomes 0; the label's
		// case doesn't matter to JDBC.
		templateAsset.setOrdnum(rs.getLong("ordnum"));
		templateAsset.setParentOrdnum(rs.getInt("PARENT_ORDNUM"));
		templateAsset.setGroupingId(SqlUtils.getLong(rs, "grouping_id"));

		templateAsset.setAssetType(SqlUtils.getLong(rs, "asset_type"));
		templateAsset.setConsumableId(SqlUtils.getLong(rs, "consumable_id"));
		templateAsset.setConsumableTypeId(SqlUtils.getLong(rs, "consumable_type_id"));
		templateAsset.setMeasurementUnitId(SqlUtils.getLong(rs, "measurement_unit_id"));

		// The three quantities stay null when their columns are NULL instead of falling back to
		// zero.
		templateAsset.setQuantity(rs.getBigDecimal("quantity"));
		templateAsset.setSupplementaryQuantity(rs.getBigDecimal("supplementary_quantity"));
		templateAsset.setConsumableQuantity(rs.getBigDecimal("consumable_quantity"));

		templateAsset.setSubsystemId(SqlUtils.getLong(rs, "subsystem_id"));

		// The compatibility flag is a long, and NULL reads as 0.
		templateAsset.setCompatibleFlag(rs.getLong("compatible_flag"));
		templateAsset.setEntityId(SqlUtils.getLong(rs, "entity_id"));
		templateAsset.setIsAdditional(rs.getBoolean("is_additional"));

		templateAsset.setCleaningVolume(rs.getBigDecimal("cleaning_volume"));
		templateAsset.setDisinfectionVolume(rs.getBigDecimal("disinfection_volume"));
		templateAsset.setCleaningIntervalChoice(rs.getInt("cleaning_interval_choice"));
		templateAsset.setCleaningInterval(rs.getInt("cleaning_interval"));
		templateAsset.setDynamicallyAdded(rs.getBoolean("dynamically_added"));
		// Usage months go through SqlUtils, unlike the detergent mapper, which reads the same
		// column names with getLong.
		templateAsset.setUsageStartMonth(SqlUtils.getInt(rs, "usage_start_month"));
		templateAsset.setUsageEndMonth(SqlUtils.getInt(rs, "usage_end_month"));
		templateAsset.setFirstYearOnly(rs.getBoolean("first_year_only"));
		templateAsset.setUsesPerTowel(rs.getInt("uses_per_towel"));
		templateAsset.setRequestedMilkingsNumber(rs.getInt("requested_milkings_number"));

		// A NULL multiplier yields null, while a NULL requested interval yields 0.
		templateAsset.setConsumptionMultiplier(rs.getBigDecimal("consumption_multiplier"));
		templateAsset.setRequestedMaxInterval(rs.getInt("requested_max_interval"));

		return templateAsset;
	}
}
