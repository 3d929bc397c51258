/*
 * Writes and reads TemplateVmsParameter entities in asq_template_vms_parameters through Spring's
 * JdbcTemplate, each row holding counts, flags, a yearly fee and notes for a template, keyed by id
 * and linked through template_id. insert draws a missing id from the TEMPLATE_VMS_PARAMETERS
 * sequence via DatabaseDao, and findNextValidId derives one from the table's maximum. Reads are
 * mapped by TemplateVmsParameterMapper, and deletes cover the whole table, one template, or all
 * country templates.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateVmsParameterDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateVmsParameterMapper;
import com.bralador.asq.database.entities.TemplateVmsParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateVmsParameterDao")
public class JdbcTemplateVmsParameterDao implements TemplateVmsParameterDao {
	private static final String INSERT_SQL = "INSERT INTO asq_template_vms_parameters (id, template_id, ordnum, milking_cows_count, milking_sessions_count_per_cow, cleaning_sessions_count, online_cell_counter, milk_sampler, herd_navigator, steam_back_flush, sand_bedding, yearly_support_fee, public_notes, use_sponges, use_hydraulic_oil, cleaning_routine_ordnum, hn500_separate, teat_cleaning_additive, sampler_intake, plastic_gripper, batch_milking, vms_hw_2025_frm, milk_cell_analysis, transfer_incomplete_tasks, liquid_dispenser) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_template_vms_parameters SET template_id = ?, ordnum = ?, milking_cows_count = ?, milking_sessions_count_per_cow = ?, cleaning_sessions_count = ?, online_cell_counter = ?, milk_sampler = ?, herd_navigator = ?, steam_back_flush = ?, sand_bedding = ?, yearly_support_fee = ?, public_notes = ?, use_sponges = ?, use_hydraulic_oil = ?, cleaning_routine_ordnum = ?, hn500_separate = ?, teat_cleaning_additive = ?, sampler_intake = ?, plastic_gripper = ?, batch_milking = ?, vms_hw_2025_frm = ?, milk_cell_analysis = ?, transfer_incomplete_tasks = ?, liquid_dispenser = ? WHERE id = ?";
	private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_vms_parameters";
	private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_vms_parameters WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
	private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_vms_parameters WHERE template_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_vms_parameters ORDER BY template_id, id";
	private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_vms_parameters WHERE template_id = ? ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_vms_parameters WHERE id = ?";
	/**
	 * Gives max(id) + 1, or 1 for an empty table since coalesce replaces the null max with 0; ids
	 * 5 and 9 give 10.
	 */
	private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_vms_parameters";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Used only by insert, to draw ids from the TEMPLATE_VMS_PARAMETERS sequence.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long insert(TemplateVmsParameter record) {
		// A caller-supplied id is kept; a null one is replaced in the record itself, so the caller
		// sees the new id too.
		if (record.getId() == null) {
			record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_VMS_PARAMETERS.getSequenceName()));
		}
		// Twenty-five values, one per placeholder, in the same order as the column list of
		// INSERT_SQL; a new column has to go at the matching position in both the SQL and this
		// array, and likewise in UPDATE_SQL and update.
		Object[] arguments = new Object[] { record.getId(), 
				record.getTemplateId(),
				record.getOrdnum(), 
				record.getMilkingCowsCount(), 
				record.getMilkingSessionsCountPerCow(), 
				record.getCleaningSessionsCount(), 
				record.isOnlineCellCounter(), 
				record.isMilkSampler(), 
				record.isHerdNavigator(), 
				record.isSteamBackFlush(), 
				record.isSandBedding(), 
				record.getYearlySupportFee(), 
				record.getPublicNotes(), 
				record.isUseSponges(),
				record.isUseHydraulicOil(), 
				record.getCleaningRoutineOrdnum(),
				record.getHn500Separate(),
				record.isTeatCleaningAdditive(),
				record.isSamplerIntake(),
				record.isPlasticGripper(),
				record.isBatchMilking(),
				record.isVmsHwFrm2025(),
				record.isMilkCellAnalysis(),
				record.isTransferIncompleteTasks(),
				record.isLiquidDispenser()
				};
		jdbcTemplate.update(INSERT_SQL, arguments);
		return record.getId();
	}

	@Override
	public int update(TemplateVmsParameter record) {
		// The twenty-four SET values follow the same order as in insert without the leading id,
		// which comes last to bind the WHERE clause; the result is the number of rows changed, 0
		// for an unknown id.
		return jdbcTemplate.update(
				UPDATE_SQL,
				new Object[] { record.getTemplateId(), 
						record.getOrdnum(), 
						record.getMilkingCowsCount(), 
						record.getMilkingSessionsCountPerCow(), 
						record.getCleaningSessionsCount(), 
						record.isOnlineCellCounter(), 
						record.isMilkSampler(), 
						record.isHerdNavigator(), 
						record.isSteamBackFlush(), 
						record.isSandBedding(), 
						record.getYearlySupportFee(), 
						record.getPublicNotes(), 
						record.isUseSponges(), 
						record.isUseHydraulicOil(), 
						record.getCleaningRoutineOrdnum(), 
						record.getHn500Separate(),
						record.isTeatCleaningAdditive(),
						record.isSamplerIntake(),
						record.isPlasticGripper(),
						record.isBatchMilking(),
						record.isVmsHwFrm2025(),
						record.isMilkCellAnalysis(),
						record.isTransferIncompleteTasks(),
						record.isLiquidDispenser(), 
						record.getId() });
	}

	/**
	 * Rows come sorted by template and then id, so each template's parameters are grouped
	 * together.
	 */
	@Override
	public List<TemplateVmsParameter> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateVmsParameterMapper());
	}

	/**
	 * Returns an empty list, not null, when the template has no rows.
	 */
	@Override
	public List<TemplateVmsParameter> getAllRecords(Long templateId) {
		return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateVmsParameterMapper());
	}

	/**
	 * Null is returned for no matching row and also for any other DataAccessException raised by
	 * the query.
	 */
	@Override
	public TemplateVmsParameter findById(Long id) {
		TemplateVmsParameter record;
		try {
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateVmsParameterMapper());
		} catch (DataAccessException dae) {
			record = null;
		}
		return record;
	}

	@Override
	public void deleteAllRecords() {
		jdbcTemplate.update(DELETE_ALL_SQL);
	}
	
	@Override
	public void deleteAllRecords(Long templateId) {
		jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[] { templateId });
	}

	/**
	 * Only rows of templates marked country_template TRUE in asq_templates are removed.
	 */
	@Override
	public void deleteCountryTemplates() {
		jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
	}

	@Override
	public long findNextValidId() {
		return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
	}
}
