/*
 * Turns one row of the template plant-parameter query into a TemplatePlantParameter by copying
 * each column, by label, into its setter. The query must expose every label read here, since JDBC
 * throws SQLException for an unknown column label. Plant figures are read as BigDecimal, ids
 * through SqlUtils, and flags as booleans.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplatePlantParameter;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplatePlantParameterMapper implements RowMapper<TemplatePlantParameter> {

	@Override
    public TemplatePlantParameter mapRow(ResultSet rs, int rowNum) throws SQLException {
	
		TemplatePlantParameter templatePlantParameter = new TemplatePlantParameter();
		templatePlantParameter.setId(SqlUtils.getLong(rs, "id"));
		templatePlantParameter.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		// getBigDecimal returns null for a SQL NULL, so each plant figure read this way stays null
		// rather than becoming zero when its column is empty.
		templatePlantParameter.setMilkingUnitsNumber(rs.getBigDecimal("milking_units_number"));
		templatePlantParameter.setMilkingUnitsNumber(rs.getBigDecimal("milking_units_number"));
		templatePlantParameter.setMilkingCowsNumber(rs.getBigDecimal("milking_cows_number"));
		templatePlantParameter.setMilkingSessionsNumber(rs.getBigDecimal("milking_sessions_number"));
		templatePlantParameter.setCowsMilkedInOneHour(rs.getBigDecimal("cows_milked_in_one_hour"));
		templatePlantParameter.setCowsMilkedAt34Session(rs.getBigDecimal("cows_milked_at_34_session"));
		templatePlantParameter.setCleaningCycleLength(rs.getBigDecimal("cleaning_cycle_length"));
		templatePlantParameter.setNumberOfCleaningSessions(rs.getBigDecimal("number_of_cleaning_sessions"));
		templatePlantParameter.setWaterHardness(rs.getBigDecimal("water_hardness"));
		templatePlantParameter.setCleaningWaterVolume(rs.getBigDecimal("cleaning_water_volume"));
		templatePlantParameter.setWaterVolumeMeasurementUnitId(SqlUtils.getLong(rs, "water_volume_measurement_unit_id"));
		templatePlantParameter.setPumpRunningHours(rs.getBigDecimal("pump_running_hours"));
		templatePlantParameter.setCompressorRunningHours(rs.getBigDecimal("compressor_running_hours"));
		templatePlantParameter.setDailyCleaningSessions(rs.getBigDecimal("daily_cleaning_sessions"));
		// This ordinal is read through SqlUtils like the ids, whereas a plain rs.getInt would
		// report a SQL NULL as 0.
		templatePlantParameter.setApplyCleaningRoutineOrnum(SqlUtils.getInt(rs, "apply_cleaning_routine_ordnum"));
		// rs.getBoolean yields false for a SQL NULL, so an empty transfer flag reads as not set;
		// the two cartridge flags below go through SqlUtils instead.
		templatePlantParameter.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
		templatePlantParameter.setUseCartridgeSmtKit(SqlUtils.getBoolean(rs, "use_cartridge_smt_kit"));
		templatePlantParameter.setUseCartridgeDeliveryFirst(SqlUtils.getBoolean(rs, "use_cartridge_delivery_first"));

		return templatePlantParameter;
    }

}
