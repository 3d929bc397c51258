/*
 * Stores and reads asq_template_sfcs rows through Spring's JdbcTemplate, one row per TemplateSfc
 * entity, each tied to a template by template_id. insert fills a missing id from the TEMPLATE_SFCS
 * sequence via DatabaseDao, while findNextValidId derives an id from the table's current maximum
 * instead. Reads map rows back through TemplateSfcMapper. Deletes work on the whole table, on one
 * template, or on every template flagged as a country template in asq_templates.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateSfcDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateSfcMapper;
import com.bralador.asq.database.entities.TemplateSfc;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateSfcDao")
public class JdbcTemplateSfcDao implements TemplateSfcDao {
	private static final String INSERT_SQL = "INSERT INTO asq_template_sfcs (id, template_id, sfc_id, group_id, asset_ordnum, requested_service_interval, requested_fixed_schedule, frequency_unit_id, part_id, component_id, service_task_id, requested_one_time, requested_max_interval, requested_optional) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_template_sfcs SET template_id = ?, sfc_id = ?, group_id = ?, asset_ordnum = ?, requested_service_interval = ?, requested_fixed_schedule = ?, frequency_unit_id = ?, part_id = ?, component_id = ?, service_task_id = ?, requested_one_time = ?, requested_max_interval = ?, requested_optional = ? WHERE id = ?";
	private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_sfcs";
	private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_sfcs WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
	private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_sfcs WHERE template_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_sfcs ORDER BY template_id, id";
	private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_sfcs WHERE template_id = ? ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_sfcs WHERE id = ?";
	/**
	 * Yields one past the highest id, or 1 when the table is empty because coalesce turns the null
	 * max into 0; with ids 3 and 41 present it yields 42.
	 */
	private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_sfcs";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long insert(TemplateSfc record) {
		// An id already set by the caller, for example one from findNextValidId, is kept; only a
		// null id is replaced by the next value of the sequence.
		if (record.getId() == null) {
			record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_SFCS.getSequenceName()));
		}
		Long frequencyUnitId = record.getFrequencyUnitId(); // do not pass null into query
		// Values must follow the column order of INSERT_SQL; a null frequency unit is written as 0
		// rather than as SQL NULL.
		Object[] p = new Object[] { record.getId(), 
				record.getTemplateId(),
				record.getSfcId(), 
				record.getGroupId(), 
				record.getAssetOrdnum(), 
				record.getRequestedServiceInterval(), 
				record.getRequestedFixedSchedule(),
				frequencyUnitId != null ? frequencyUnitId : 0, 
				record.getPartId(), 
				record.getComponentId(), 
				record.getServiceTaskId(), 
				record.isRequestedOneTime(), 
				record.getRequestedMaxInterval(), 
				record.isRequestedOptional() };
		jdbcTemplate.update(INSERT_SQL, p);
		// The id was set on the record in place above, so the caller's object and the returned
		// value carry the same id.
		return record.getId();
	}

	@Override
	public int update(TemplateSfc record) {
		// The id is the last argument because it binds the WHERE clause after the thirteen SET
		// columns; the return value is the number of rows changed, 0 when no row has that id.
		return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getTemplateId(), record.getSfcId(), record.getGroupId(), record.getAssetOrdnum(), record.getRequestedServiceInterval(), record.getRequestedFixedSchedule(), record.getFrequencyUnitId(), record.getPartId(), record.getComponentId(), record.getServiceTaskId(), record.isRequestedOneTime(), record.getRequestedMaxInterval(), record.isRequestedOptional(), record.getId() });
	}

	@Override
	public List<TemplateSfc> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateSfcMapper());
	}

	@Override
	public List<TemplateSfc> getAllRecords(Long templateId) {
		return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateSfcMapper());
	}

	/**
	 * queryForObject throws when no row or more than one row matches; every DataAccessException,
	 * database failures included, becomes a null result here.
	 */
	@Override
	public TemplateSfc findById(Long id) {
		TemplateSfc record;
		try {
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateSfcMapper());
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
	 * Removes the rows of every template whose asq_templates row has country_template TRUE,
	 * leaving rows of other templates in place.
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
