/*
 * Persists TemplateSystemParameter entities in asq_template_system_parameters with Spring's
 * JdbcTemplate, linking each row to a template through template_id and mapping read rows with
 * TemplateSystemParameterMapper. A null id on insert is filled from the TEMPLATE_SYSTEM_PARAMETERS
 * sequence through DatabaseDao, and findNextValidId offers an id derived from the table itself.
 * Deletes cover the whole table, a single template, or all country templates.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateSystemParameterDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateSystemParameterMapper;
import com.bralador.asq.database.entities.TemplateSystemParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateSystemParameterDao")
public class JdbcTemplateSystemParameterDao implements TemplateSystemParameterDao {
	private static final String INSERT_SQL = "INSERT INTO asq_template_system_parameters (id, template_id, system_style_id, system_type_id, system_model_id, public_notes, labor_type) VALUES (?, ?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_template_system_parameters SET template_id = ?, system_style_id = ?, system_type_id = ?, system_model_id = ?, public_notes = ?, labor_type = ? WHERE id = ?";
	private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_system_parameters";
	private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_system_parameters WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
	private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_system_parameters WHERE template_id = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_system_parameters ORDER BY template_id, id";
	private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_system_parameters WHERE template_id = ? ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_system_parameters WHERE id = ?";
	/**
	 * coalesce makes an empty table give 1; otherwise the result is max(id) + 1, so ids 1, 2 and 7
	 * give 8.
	 */
	private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_system_parameters";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long insert(TemplateSystemParameter record) {
		// Only a missing id draws from the sequence; an id set by the caller is inserted as given,
		// and a drawn id is written back into the record.
		if (record.getId() == null) {
			record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_SYSTEM_PARAMETERS.getSequenceName()));
		}
		// Order matches the column list of INSERT_SQL; the entity's style, type and model ids go
		// to the system_style_id, system_type_id and system_model_id columns.
		Object[] arguments = new Object[] { record.getId(), 
				record.getTemplateId(),
				record.getStyleId(), 
				record.getTypeId(), 
				record.getModelId(), 
				record.getPublicNotes(), 
				record.getLaborType() };
		jdbcTemplate.update(INSERT_SQL, arguments);
		return record.getId();
	}

	@Override
	public int update(TemplateSystemParameter record) {
		// The six SET values come first and the id last for the WHERE clause; the returned count
		// is 0 when no row has the id.
		return jdbcTemplate.update(UPDATE_SQL, new Object[] { record.getTemplateId(), record.getStyleId(), record.getTypeId(), record.getModelId(), record.getPublicNotes(), record.getLaborType(), record.getId()});
	}

	@Override
	public List<TemplateSystemParameter> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateSystemParameterMapper());
	}

	@Override
	public List<TemplateSystemParameter> getAllRecords(Long templateId) {
		return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateSystemParameterMapper());
	}

	/**
	 * Any DataAccessException, including the one raised for no matching row, ends in a null
	 * result, so null covers both a missing row and a failed query.
	 */
	@Override
	public TemplateSystemParameter findById(Long id) {
		TemplateSystemParameter record;
		try {
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateSystemParameterMapper());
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
	 * The subquery selects templates flagged country_template TRUE in asq_templates; parameter
	 * rows of those templates are removed.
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
