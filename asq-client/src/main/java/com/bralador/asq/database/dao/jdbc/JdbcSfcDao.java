/*
 * Spring JDBC repository for the asq_sfc table: it inserts and updates records, reads one by id,
 * lists all, and fetches active records joined with their service task, component, part,
 * subsystem, service type, service person and picture columns. Plain table reads map rows with
 * SfcMapper, while the joined queries use SfcQuotationMapper, which depends on the column aliases
 * in the shared joined select. Insert and update bind the same record fields in column order.
 * Single-row lookups swallow DataAccessException and return null instead of throwing.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.SfcDao;
import com.bralador.asq.database.dao.jdbc.mappers.SfcMapper;
import com.bralador.asq.database.dao.jdbc.mappers.SfcQuotationMapper;
import com.bralador.asq.database.entities.Component;
import com.bralador.asq.database.entities.Sfc;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Registered under the bean name "sfcDao", so injection by that name resolves to this class.
 */
@Repository("sfcDao")
public class JdbcSfcDao implements SfcDao {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Eighteen placeholders; their order must match the argument array built in insert exactly,
	 * and the id is supplied by the caller rather than generated by the database.
	 */
	private static final String INSERT_SQL = "INSERT INTO asq_sfc (id, component_id, service_task_id, part_id, frequency, interval," +
			" qty_product, qty_formula, frequency_unit_id, sfc_status, task_id, task_priority, task_status_id, one_time, fixed_schedule, visit_schedule," +
			" task_module_id, optional) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * The seventeen SET placeholders follow the insert column order without id, and id is bound
	 * last for the WHERE clause.
	 */
	private static final String UPDATE_SQL = "UPDATE asq_sfc" +
			" SET component_id = ?, service_task_id = ?, part_id = ?, frequency = ?, interval = ?," +
			" qty_product = ?, qty_formula = ?, frequency_unit_id = ?, sfc_status = ?, task_id = ?, task_priority = ?, task_status_id = ?, one_time = ?," +
			" fixed_schedule = ?, visit_schedule = ?, task_module_id = ?, optional = ?" +
			" WHERE id = ?";

	/**
	 * Has no sfc_status filter, so inactive records are returned too, unlike the joined queries
	 * below, which keep only sfc_status = 1.
	 */
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_sfc ORDER BY id";

	/**
	 * Selects only asq_sfc columns, which is why findById maps with SfcMapper rather than the
	 * quotation mapper.
	 */
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_sfc WHERE id = ?";

	// Select SFC record joined with service task, part and component
	private static final String SELECT_WITHOUT_PARAMS_SQL = "SELECT asq_sfc.*, asq_sfc.id AS sfc_id, " +
			"s.*, sp.id AS sfc_picture_id, sp.sfc_id AS sfc_picture_sfc_id, sp.file_name AS sfc_picture_file_name, sp.picture_size AS sfc_picture_size, sp.content_type AS sfc_picture_content_type, sp.picture_active AS sfc_picture_active, " +
			"ast.id AS service_task_id, ast.service_type_id AS servicetask_service_type_id, ast.service_person_id AS servicetask_service_person_id, ast.service_task_status, ast.translation_key_id AS servicetask_translation_key_id, " +
			"st.servicetype_id, st.servicetype_order, st.translation_key_id as servicetype_translation_key_id, spn.serviceperson_id, spn.translation_key_id as serviceperson_translation_key_id, " +
			"comp.component_id, comp.component_article_number, comp.component_status, comp.component_favorite, comp.component_capacity, comp.component_consumption, comp.translation_key_id as component_translation_key_id, comp.subsystem_id as component_subsystem_id, " +
			"comp.INSTALLATION_DATE_EDITABLE as COMPONENT_INSTALLATION_DATE_EDITABLE, comp.COUNT_EDITABLE as COMPONENT_COUNT_EDITABLE, comp.DEFAULT_COUNT_FORMULA as COMPONENT_DEFAULT_COUNT_FORMULA, comp.SUPPL_COUNT_EDITABLE as COMPONENT_SUPPL_COUNT_EDITABLE, comp.SUPPL_DEFAULT_COUNT_FORMULA as COMPONENT_SUPPL_DEFAULT_COUNT_FORMULA, " +
			"comp.default_cleaning_volume AS component_default_cleaning_volume, comp.default_disinfection_volume AS component_default_disinfection_volume, comp.support_contract_available AS component_support_contract_available, comp.pulsator_included AS pulsator_included, comp.acr_included AS acr_included, comp.model_key AS model_key, " +
			"p.part_id, p.part_status, p.part_article_number, p.part_modification_num, p.service_kit, " +
			"p.advisory_technical_service, p.advisory_contract_service, p.digital_service, " +
			"p.short_name, p.translation_key_id as part_translation_key_id,s.translation_key_id as subsystem_translation_key_id " +
			"FROM (((((asq_sfc " +
			"LEFT JOIN asq_service_tasks ast ON asq_sfc.service_task_id = ast.id) " +
			"LEFT JOIN components comp ON asq_sfc.component_id = comp.component_id) " +
			"LEFT JOIN parts p ON asq_sfc.part_id = p.part_id) " +
			"LEFT JOIN servicepersons spn ON spn.serviceperson_id = ast.service_person_id) " +
			"LEFT JOIN servicetypes st ON st.servicetype_id = ast.service_type_id) " +
			"LEFT JOIN subsystems s ON comp.subsystem_id = s.subsystem_id " +
			"LEFT JOIN asq_sfc_pictures sp ON asq_sfc.id = sp.sfc_id " +
			"WHERE asq_sfc.sfc_status = 1";
	// Select SFC records for component
	private static final String SELECT_BY_COMPONENT_SQL = SELECT_WITHOUT_PARAMS_SQL +
			" AND asq_sfc.component_id = ? ORDER BY asq_sfc.frequency, st.servicetype_order";
	// Select SFCs for component and service task with single part
	private static final String SELECT_BY_COMPONENT_AND_TASK_AND_PART_SQL = SELECT_WITHOUT_PARAMS_SQL +
			" AND asq_sfc.component_id = ?" + " AND asq_sfc.service_task_id = ?" +
			" AND asq_sfc.part_id = ? ORDER BY asq_sfc.frequency, st.servicetype_order";
	// Select SFCs for component and service task without part specified
	private static final String SELECT_BY_COMPONENT_AND_TASK_SQL = SELECT_WITHOUT_PARAMS_SQL +
			" AND asq_sfc.component_id = ?" + " AND asq_sfc.service_task_id = ?" +
			" AND asq_sfc.part_id IS NULL" +
			" ORDER BY asq_sfc.frequency, st.servicetype_order";

	@Override
	public Long insert(Sfc record) {
		// Positions here mirror the INSERT_SQL column list; adding or reordering a column means
		// changing both in step.
		Object[] objects = new Object[]{
				record.getId(), record.getComponentId(), record.getServiceTaskId(),
				record.getPartId(), record.getFrequency(), record.getInterval(),
				record.getQuantityProduct(), record.getQuantityFormula(),
				record.getFrequencyUnitId(), record.getSfcStatus(), record.getTaskId(), record.getTaskPriority(),
				record.getTaskStatusId(),
				record.isOneTime(), record.isFixedSchedule(), record.getVisitSchedule(), record.getTaskModuleId(),
				record.isOptional()
		};
		// The affected-row count is discarded; a failing insert surfaces as a DataAccessException
		// thrown to the caller.
		jdbcTemplate.update(INSERT_SQL, objects);
		// Returns the id the caller set on the record, so a record without an id yields null.
		return record.getId();
	}

	@Override
	public int update(Sfc record) {
		// Returns the number of rows changed, which is 0 when no row has the given id.
		return jdbcTemplate.update(UPDATE_SQL, new Object[]{
				record.getComponentId(), record.getServiceTaskId(),
				record.getPartId(), record.getFrequency(), record.getInterval(),
				record.getQuantityProduct(), record.getQuantityFormula(),
				record.getFrequencyUnitId(), record.getSfcStatus(), record.getTaskId(), record.getTaskPriority(),
				record.getTaskStatusId(), record.isOneTime(),
				record.isFixedSchedule(), record.getVisitSchedule(), record.getTaskModuleId(),
				record.isOptional(),
				record.getId()});
	}

	@Override
	public Sfc findById(Long id) {
		Sfc record = null;
		try {
			// queryForObject throws EmptyResultDataAccessException for no row, and any other
			// database error is also a DataAccessException, so every such failure ends in a null
			// result.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new SfcMapper());
		} catch (DataAccessException ignored) {
		}
		return record;
	}

	@Override
	public List<Sfc> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SfcMapper());
	}

	@Override
	public List<Sfc> getSfcsForComponentInQuotation(Component component) {
		// Fails with NullPointerException on a null component; a null component id binds as NULL,
		// and "component_id = NULL" matches no row, giving an empty list.
		Long componentId = component.getComponentId();
		// JdbcTemplate returns one list element per result row, so an SFC with several rows in
		// asq_sfc_pictures appears once per picture, ordered by frequency, then service type
		// order.
		return jdbcTemplate.query(SELECT_BY_COMPONENT_SQL, new Object[]{componentId}, new SfcQuotationMapper());
	}

	@Override
	public Sfc getSfc(Long componentId, Long serviceTaskId, Long partId) {
		Sfc result = null;
		// A null part needs the IS NULL query because "part_id = ?" bound to null never matches.
		if(partId == null) {
			try {
				// Zero rows, or more than one (for example one SFC with two pictures), raises a
				// DataAccessException, which leaves result null.
				result = jdbcTemplate.queryForObject(SELECT_BY_COMPONENT_AND_TASK_SQL,
						new Object[]{componentId, serviceTaskId}, new SfcQuotationMapper());
			} catch (DataAccessException ignored) {
			}
		} else {
			try {
				// Same handling as the partless branch, but the part id is bound as the third
				// parameter.
				result = jdbcTemplate.queryForObject(SELECT_BY_COMPONENT_AND_TASK_AND_PART_SQL,
						new Object[]{componentId, serviceTaskId, partId}, new SfcQuotationMapper());
			} catch (DataAccessException ignored) {
			}
		}
		// Null means no single matching row was read, whatever the reason.
		return result;
	}

}
