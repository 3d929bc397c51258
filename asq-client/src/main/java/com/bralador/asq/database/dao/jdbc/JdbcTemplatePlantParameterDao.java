/*
 * Saves and loads one plant-parameter row per asq_template_plant_parameters id, holding a template
 * id plus milking, cleaning, water, running-hour and cartridge settings, with
 * TemplatePlantParameterMapper building objects from result rows. insert fills a null id from the
 * plant-parameters sequence through DatabaseDao and writes all nineteen columns; update rewrites
 * the eighteen non-id columns of the row with the record's id. findNextValidId is an independent
 * max(id) + 1 over the table. Deletes target the whole table, a single template, or rows belonging
 * to country templates.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplatePlantParameterDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplatePlantParameterMapper;
import com.bralador.asq.database.entities.TemplatePlantParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templatePlantParameterDao")
public class JdbcTemplatePlantParameterDao implements TemplatePlantParameterDao {
	/**
	 * Column list, placeholders and the insert array must stay in the same order and count,
	 * nineteen each; adding a column means changing all three.
	 */
	private static final String INSERT_SQL = "INSERT INTO asq_template_plant_parameters (id, template_id, milking_units_number, milking_cows_number, milking_sessions_number, cows_milked_in_one_hour, cows_milked_at_34_session, cleaning_cycle_length, number_of_cleaning_sessions, water_hardness, cleaning_water_volume, water_volume_measurement_unit_id, pump_running_hours, compressor_running_hours, daily_cleaning_sessions, apply_cleaning_routine_ordnum, transfer_incomplete_tasks, use_cartridge_smt_kit, use_cartridge_delivery_first) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Eighteen SET placeholders plus the id in WHERE make nineteen parameters, matched in order by
	 * the arguments in update.
	 */
	private static final String UPDATE_SQL = "UPDATE asq_template_plant_parameters SET template_id = ?, milking_units_number = ?, milking_cows_number = ?, milking_sessions_number = ?, cows_milked_in_one_hour = ?, cows_milked_at_34_session = ?, cleaning_cycle_length = ?, number_of_cleaning_sessions = ?, water_hardness = ?, cleaning_water_volume = ?, water_volume_measurement_unit_id = ?, pump_running_hours = ?, compressor_running_hours = ?, daily_cleaning_sessions = ?, apply_cleaning_routine_ordnum = ?, transfer_incomplete_tasks = ?, use_cartridge_smt_kit = ?, use_cartridge_delivery_first = ? WHERE id = ?";
	private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_plant_parameters";
	/**
	 * Only rows whose template is marked country_template TRUE in asq_templates are deleted.
	 */
	private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_plant_parameters WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
	private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_plant_parameters WHERE template_id = ?";
	/**
	 * Ordering by template_id then id groups the rows of each template together.
	 */
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_plant_parameters ORDER BY template_id, id";
	private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_plant_parameters WHERE template_id = ? ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_plant_parameters WHERE id = ?";
	/**
	 * coalesce makes an empty table return 1; if the highest id is 15 the result is 16.
	 */
	private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_plant_parameters";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long insert(final TemplatePlantParameter record) {
		// A non-null id is kept and inserted as is; a null one is replaced by the next sequence
		// value and stored back on the record.
		if (record.getId() == null) {
			record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_PLANT_PARAMETERS.getSequenceName()));
		}
		// Position in this array decides the column each value lands in, so it follows INSERT_SQL
		// exactly, id first.
		final Object[] objects = new Object[] {
			record.getId(),
			record.getTemplateId(),
			record.getMilkingUnitsNumber(),
			record.getMilkingCowsNumber(),
			record.getMilkingSessionsNumber(),
			record.getCowsMilkedInOneHour(),
			record.getCowsMilkedAt34Session(),
			record.getCleaningCycleLength(),
			record.getNumberOfCleaningSessions(),
			record.getWaterHardness(),
			record.getCleaningWaterVolume(),
			record.getWaterVolumeMeasurementUnitId(),
			record.getPumpRunningHours(),
			record.getCompressorRunningHours(),
			record.getDailyCleaningSessions(),
			record.getApplyCleaningRoutineOrnum(),
			record.isTransferIncompleteTasks(),
			record.getUseCartridgeSmtKit(),
			record.getUseCartridgeDeliveryFirst()
		};
		// The inserted-row count is not checked; the method returns the record's id after the
		// sequence step.
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(final TemplatePlantParameter record) {
		// Values follow the SET clause order, with the id last; the result is the count of updated
		// rows, 0 when the id is absent.
		return jdbcTemplate.update(UPDATE_SQL,
				record.getTemplateId(),
				record.getMilkingUnitsNumber(),
				record.getMilkingCowsNumber(),
				record.getMilkingSessionsNumber(),
				record.getCowsMilkedInOneHour(),
				record.getCowsMilkedAt34Session(),
				record.getCleaningCycleLength(),
				record.getNumberOfCleaningSessions(),
				record.getWaterHardness(),
				record.getCleaningWaterVolume(),
				record.getWaterVolumeMeasurementUnitId(),
				record.getPumpRunningHours(),
				record.getCompressorRunningHours(),
				record.getDailyCleaningSessions(),
				record.getApplyCleaningRoutineOrnum(),
				record.isTransferIncompleteTasks(),
				record.getUseCartridgeSmtKit(),
				record.getUseCartridgeDeliveryFirst(),
				record.getId());
	}

	@Override
	public List<TemplatePlantParameter> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplatePlantParameterMapper());
	}
	
	@Override
	public List<TemplatePlantParameter> getAllRecords(final Long templateId) {
		return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplatePlantParameterMapper());
	}

	@Override
	public TemplatePlantParameter findById(final Long id) {
		TemplatePlantParameter record;
		try {
			// queryForObject throws for zero or several matching rows and for other data-access
			// errors; the catch turns all of them into null.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplatePlantParameterMapper());
		} catch (DataAccessException e) {
			record = null;
		}
		return record;
	}
	
	@Override
	public void deleteAllRecords() {
		jdbcTemplate.update(DELETE_ALL_SQL);
	}
	
	@Override
	public void deleteAllRecords(final Long templateId) {
		jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, templateId);
	}
	
	@Override
	public void deleteCountryTemplates() {
		jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
	}

	@Override
	public long findNextValidId() {
		// The query always yields one row, and coalesce keeps its value non-null, so the Long
		// unboxes to long.
		return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
	}
}
