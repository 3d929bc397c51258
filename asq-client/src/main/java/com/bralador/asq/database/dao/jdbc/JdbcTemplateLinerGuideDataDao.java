/*
 * Persists per-template liner-guide parameter values in asq_template_liner_guide_data, each row
 * holding a template id, a liner-guide parameter id and integer, boolean and timestamp value
 * columns, turned back into objects by TemplateLinerGuideDataMapper. insert draws an id from the
 * liner-guide-data sequence through DatabaseDao only when the record has none, and findNextValidId
 * separately computes one from the table's current maximum. Reads return every row ordered by
 * template then id, one template's rows, or one row by id; deletes clear everything, one template,
 * or country templates' rows.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateLinerGuideDataDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateLinerGuideDataMapper;
import com.bralador.asq.database.entities.TemplateLinerGuideData;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateLinerGuideDataDao")
public class JdbcTemplateLinerGuideDataDao implements TemplateLinerGuideDataDao {
	private static final String INSERT_SQL = "INSERT INTO asq_template_liner_guide_data (id, template_id, liner_guide_parameter_id, value_integer, value_boolean, value_timestamp) VALUES (?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_template_liner_guide_data SET template_id = ?, liner_guide_parameter_id = ?, value_integer = ?, value_boolean = ?, value_timestamp = ? WHERE id = ?";
	private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_liner_guide_data";
	private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_liner_guide_data WHERE template_id = ?";
	/**
	 * The subquery limits the delete to templates flagged country_template TRUE in asq_templates.
	 */
	private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_liner_guide_data WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_liner_guide_data ORDER BY template_id, id";
	private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_liner_guide_data WHERE template_id = ? ORDER BY id";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_liner_guide_data WHERE id = ?";
	/**
	 * An empty table gives coalesce(NULL, 0) + 1 = 1; a table whose highest id is 7 gives 8.
	 */
	private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_liner_guide_data";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public Long insert(final TemplateLinerGuideData record) {
		// The id set here stays on the passed record, so the caller's object carries it after the
		// call as well as in the return value.
		if (record.getId() == null) {
			record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_LINER_GUIDE_DATA.getSequenceName()));
		}
		// All three value columns are written every time, including any that are null on the
		// record.
		final Object[] objects = new Object[] {
			record.getId(),
			record.getTemplateId(),
			record.getLinerGuideParameterId(),
			record.getValueInteger(),
			record.getValueBoolean(),
			record.getValueTimestamp()
		};
		jdbcTemplate.update(INSERT_SQL, objects);
		return record.getId();
	}

	@Override
	public int update(final TemplateLinerGuideData record) {
		// The id comes last to fill WHERE id = ?; the return is the number of rows updated, 0 if
		// none has that id.
		return jdbcTemplate.update(UPDATE_SQL,
				record.getTemplateId(),
				record.getLinerGuideParameterId(),
				record.getValueInteger(),
				record.getValueBoolean(),
				record.getValueTimestamp(),
				record.getId());
	}

	@Override
	public List<TemplateLinerGuideData> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateLinerGuideDataMapper());
	}
	
	@Override
	public List<TemplateLinerGuideData> getAllRecords(final Long templateId) {
		return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[] { templateId }, new TemplateLinerGuideDataMapper());
	}

	@Override
	public TemplateLinerGuideData findById(final Long id) {
		TemplateLinerGuideData record;
		try {
			// An empty result, more than one match or any other data-access failure is caught
			// here, so null covers both "not found" and "query failed".
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new TemplateLinerGuideDataMapper());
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
	public long findNextValidId() {
		// coalesce keeps the result non-null, so unboxing to the primitive long does not hit a
		// null.
		return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
	}
	
	@Override
	public void deleteCountryTemplates() {
		jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
	}
}
