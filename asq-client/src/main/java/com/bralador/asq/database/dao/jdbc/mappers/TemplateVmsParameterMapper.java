/*
 * Copies one row of VMS template parameters into a TemplateVmsParameter: ids, counts, a per-cow
 * session rate and a yearly fee as BigDecimal, notes, and a long run of equipment and option
 * flags. Each flag column is read by label, so every one of them must be present in the query's
 * select list.
 */
package com.bralador.asq.database.dao.jdbc.mappers;

import com.bralador.asq.database.entities.TemplateVmsParameter;
import com.bralador.asq.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TemplateVmsParameterMapper implements RowMapper<TemplateVmsParameter> {

	@Override
	public TemplateVmsParameter mapRow(ResultSet rs, int rowNum) throws SQLException {

		TemplateVmsParameter templateVmsParameter = new TemplateVmsParameter();

		templateVmsParameter.setId(SqlUtils.getLong(rs, "id"));
		templateVmsParameter.setTemplateId(SqlUtils.getLong(rs, "template_id"));
		// ordnum and the cleaning routine ordinal use rs.getInt, so SQL NULL becomes 0, while the
		// two counts go through SqlUtils like the ids.
		templateVmsParameter.setOrdnum(rs.getInt("ordnum"));
		templateVmsParameter.setMilkingCowsCount(SqlUtils.getInt(rs, "milking_cows_count"));
		// Sessions per cow can be fractional, so the value stays a BigDecimal; a rate such as 2.7
		// is kept exactly instead of being truncated to 2.
		templateVmsParameter.setMilkingSessionsCountPerCow(rs.getBigDecimal("milking_sessions_count_per_cow"));
		templateVmsParameter.setCleaningSessionsCount(SqlUtils.getInt(rs, "cleaning_sessions_count"));
		// Every rs.getBoolean from here on maps SQL NULL to false, so an unset option reads the
		// same as a disabled one.
		templateVmsParameter.setOnlineCellCounter(rs.getBoolean("online_cell_counter"));
		templateVmsParameter.setMilkSampler(rs.getBoolean("milk_sampler"));
		templateVmsParameter.setHerdNavigator(rs.getBoolean("herd_navigator"));
		templateVmsParameter.setSteamBackFlush(rs.getBoolean("steam_back_flush"));
		templateVmsParameter.setSandBedding(rs.getBoolean("sand_bedding"));
		templateVmsParameter.setYearlySupportFee(rs.getBigDecimal("yearly_support_fee"));
		templateVmsParameter.setPublicNotes(rs.getString("public_notes"));
		templateVmsParameter.setUseSponges(rs.getBoolean("use_sponges"));
		templateVmsParameter.setUseHydraulicOil(rs.getBoolean("use_hydraulic_oil"));
		templateVmsParameter.setCleaningRoutineOrdnum(rs.getInt("cleaning_routine_ordnum"));
		templateVmsParameter.setHn500Separate(rs.getBoolean("hn500_separate"));
		templateVmsParameter.setTeatCleaningAdditive(rs.getBoolean("teat_cleaning_additive"));
		templateVmsParameter.setSamplerIntake(rs.getBoolean("sampler_intake"));
		templateVmsParameter.setPlasticGripper(rs.getBoolean("plastic_gripper"));
		templateVmsParameter.setBatchMilking(rs.getBoolean("batch_milking"));
		// The label read here is vms_hw_2025_frm, which is not spelled like the setter, so the
		// query must use that exact label.
		templateVmsParameter.setVmsHwFrm2025(rs.getBoolean("vms_hw_2025_frm"));
		templateVmsParameter.setMilkCellAnalysis(rs.getBoolean("milk_cell_analysis"));
		templateVmsParameter.setTransferIncompleteTasks(rs.getBoolean("transfer_incomplete_tasks"));
		templateVmsParameter.setLiquidDispenser(rs.getBoolean("liquid_dispenser"));
		
		return templateVmsParameter;
	}

}
