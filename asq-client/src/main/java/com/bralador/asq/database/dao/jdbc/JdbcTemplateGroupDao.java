/*
 * Stores and reads rows of asq_template_groups, each tying a template id to a group id with public
 * notes and a force-requested-interval flag, through Spring's JdbcTemplate and
 * TemplateGroupMapper. insert takes its id from the template-groups sequence via DatabaseDao when
 * the record has none, while findNextValidId derives an id from the table's highest id; the two
 * sources are independent. Deletes cover the whole table, one template, or country templates only.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateGroupDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateGroupMapper;
import com.bralador.asq.database.entities.TemplateGroup;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateGroupDao")
public class JdbcTemplateGroupDao implements TemplateGroupDao {
	private static final String INSERT_SQL = "INSERT INTO asq_template_groups (id, template_id, group_id, public_notes, force_requested_interval) VALUES (?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_template_groups SET template_id = ?, group_id = ?, public_notes = ?, force_requested_interval = ? WHERE id = ?";
	private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_groups";
	/**
	 * Removes only rows whose template_id points at an asq_templates row with country_template
	 * TRUE; rows of other templates stay.
	 */
	private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_groups WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
	private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_groups WHERE template_id = ?";
	/**
	 * Sorting by template_id first keeps each template's rows together, in id order within it.
	 */
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_groups ORDER BY template_id, id";
	private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_groups WHERE template_id = ? ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_groups WHERE id = ?";
	/**
	 * coalesce turns an empty table's NULL max into 0, so an empty table yields 1 and a highest id
	 * of 41 yields 42.
	 */
	private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_groups";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long insert(final TemplateGroup record) {
		// A caller-supplied id is written as given; only a null id draws a sequence value, which
		// is set back on the record.
		if (record.getId() == null) {
			record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_GROUPS.getSequenceName()));
		}
		final Object[] objects = new Object[] {
			record.getId(),
			record.getTemplateId(),
			record.getGroupId(),
			record.getPublicNotes(),
			record.isForceRequestedInterval()
		};
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(final TemplateGroup record) {
		// Arguments follow the SET order with the id last for the WHERE clause; the result is the
		// changed-row count, 0 when no row has that id.
		return jdbcTemplate.update(UPDATE_SQL,
				record.getTemplateId(),
				record.getGroupId(),
				record.getPublicNotes(),
				record.isForceRequestedInterval(),
				record.getId());
	}

	@Override
	public List<TemplateGroup> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateGroupMapper());
	}
	
	@Override
	public List<TemplateGroup> getAllRecords(final Long templateId) {
		return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateGroupMapper());
	}

	@Override
	public TemplateGroup findById(final Long id) {
		TemplateGroup record;
		try {
			// queryForObject throws when no row or several rows match, and on other access
			// failures; each of these becomes a null return.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateGroupMapper());
		} catch (DataAccessException ex) {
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
		return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
	}
}
