/*
 * Reads and writes rows of asq_templates through Spring's JdbcTemplate, with each SQL statement
 * held in a constant and each method binding positional parameters from a Template or from its own
 * arguments. insert takes an id from the TEMPLATES database sequence through DatabaseDao when the
 * record has none, while findNextValidId derives a candidate id from the current maximum instead.
 * The single-row lookups turn any DataAccessException, including no match or several matches, into
 * null. Rows in asq_template_detergents and asq_template_dosages refer to these ids through
 * template_id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateMapper;
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateDao")
public class JdbcTemplateDao implements TemplateDao {

    /**
     * The column order here fixes the order of the values array in insert, so a new column needs a
     * placeholder and an array entry at the same position.
     */
    private static final String INSERT_SQL =
        "INSERT INTO asq_templates (id"
            + ", system_id"
            + ", template_name"
            + ", template_description"
            + ", template_comments"
            + ", country_template"
            + ", technician_template"
            + ", owner_id"
            + ", object_id"
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * id is bound last because the WHERE clause follows the SET list, and update builds its array
     * in exactly this order.
     */
    private static final String UPDATE_SQL =
        "UPDATE asq_templates SET "
            + "system_id = ?"
            + ", template_name = ?"
            + ", template_description = ?"
            + ", template_comments = ?"
            + ", country_template = ?"
            + ", technician_template = ?"
            + ", owner_id = ?"
            + ", object_id = ?"
            + " WHERE id = ?";

    private static final String DELETE_ALL_SQL = "DELETE FROM asq_templates";
    /**
     * Built by appending to DELETE_ALL_SQL, so an edit to that base statement also changes the
     * country and by-id deletes.
     */
    private static final String DELETE_ALL_COUNTRY_SQL = DELETE_ALL_SQL + " WHERE country_template = TRUE";
    private static final String DELETE_BY_ID_SQL = DELETE_ALL_SQL + " WHERE id = ?";
    /**
     * Sorting the boolean DESC puts country templates ahead of the rest, then orders each group by
     * name.
     */
    private static final String SELECT_ALL_RECORDS_SQL =
        "SELECT * FROM asq_templates ORDER BY country_template DESC, template_name";
    /**
     * Not filtered: technician templates come first, then country templates, then the rest, each
     * group by name.
     */
    private static final String SELECT_TECHNICIAN_RECORDS_SQL =
        "SELECT * FROM asq_templates ORDER BY technician_template DESC, country_template DESC, template_name";
    private static final String SELECT_COUNTRY_RECORDS_SQL =
        "SELECT * FROM asq_templates WHERE country_template = TRUE ORDER BY template_name";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_templates WHERE id = ?";
    private static final String SELECT_BY_NAME_AND_SYSTEM_ID_SQL =
        "SELECT * FROM asq_templates WHERE template_name = ? and system_id = ?";
    /**
     * Same name and system but a different id, so the template passed as templateId never matches
     * itself.
     */
    private static final String SELECT_BY_NAME_AND_SYSTEM_ID_NOT_TEMPLATE_ID_SQL =
        SELECT_BY_NAME_AND_SYSTEM_ID_SQL + " and id != ?";
    /**
     * Technician templates are left out, and country templates lead the list.
     */
    private static final String SELECT_TEMPLATES_BY_SYSTEM_SQL =
        "SELECT * FROM asq_templates "
            + "WHERE system_id = ? AND technician_template = FALSE "
            + "ORDER BY country_template DESC, template_name";
    /**
     * coalesce makes an empty table yield 1 instead of null, and a highest id of 41 yields 42;
     * nothing is reserved, so two callers that ask before inserting get the same value.
     */
    private static final String SELECT_NEXT_VALID_ID = "SELECT coalesce(max(id), 0) + 1 FROM asq_templates";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(final Template record) {
        // Only a null id draws from the sequence; a caller-supplied id is written as given, and
        // the assigned id is stored back on the passed record.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATES.getSequenceName()));
        }

        Object[] objects =
            new Object[]{
                record.getId(),
                record.getSystemId(),
                record.getTemplateName(),
                record.getTemplateDescription(),
                record.getTemplateComments(),
                record.isCountryTemplate(),
                record.isTechnicianTemplate(),
                record.getOwnerId(),
                record.getObjectId()
            };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(final Template record) {
        // Returns the number of rows changed, 0 when no row has the record's id, in which case
        // nothing is inserted.
        return jdbcTemplate.update(
            UPDATE_SQL,
            new Object[]{
                record.getSystemId(),
                record.getTemplateName(),
                record.getTemplateDescription(),
                record.getTemplateComments(),
                record.isCountryTemplate(),
                record.isTechnicianTemplate(),
                record.getOwnerId(),
                record.getObjectId(),
                record.getId()
            }
        );
    }

    @Override
    public void delete(final Long id) {
        // An id with no matching row deletes nothing and raises no error.
        jdbcTemplate.update(DELETE_BY_ID_SQL, new Object[]{id});
    }

    @Override
    public List<Template> getAllRecords() {
        return getAllRecords(false);
    }

    @Override
    public List<Template> getAllRecords(boolean technician) {
        return jdbcTemplate.query(
            technician ? SELECT_TECHNICIAN_RECORDS_SQL : SELECT_ALL_RECORDS_SQL,
            new TemplateMapper());
    }

    @Override
    public List<Template> getCountryTemplates() {
        return jdbcTemplate.query(SELECT_COUNTRY_RECORDS_SQL, new TemplateMapper());
    }

    @Override
    public Template findById(final Long id) {
        Template record;
        try {
            // queryForObject throws when there is no row or more than one; the catch maps those,
            // and any other data access failure, to null, so callers cannot tell a missing row
            // from a database error.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new TemplateMapper(), new Object[]{id});
        } catch (DataAccessException e) {
            record = null;
        }
        return record;
    }

    @Override
    public Template findByNameAndSystemId(String templateName, Long systemId) {
        Template record;
        try {
            // A null templateName never equals a column value in SQL, so it finds no row and
            // yields null; two rows with the same name and system also yield null.
            record =
                jdbcTemplate.queryForObject(
                    SELECT_BY_NAME_AND_SYSTEM_ID_SQL, new TemplateMapper(), new Object[]{templateName, systemId});
        } catch (DataAccessException e) {
            record = null;
        }
        return record;
    }

    @Override
    public Template findByNameAndSystemId(final String templateName, final Long systemId, final Long templateId) {
        Template record;
        try {
            record = jdbcTemplate.queryForObject(
                SELECT_BY_NAME_AND_SYSTEM_ID_NOT_TEMPLATE_ID_SQL, new TemplateMapper(),
                new Object[]{templateName, systemId, templateId});
        } catch (DataAccessException e) {
            record = null;
        }
        return record;
    }

    @Override
    public List<Template> getTemplatesBySystemId(Long systemId) {
        return jdbcTemplate.query(SELECT_TEMPLATES_BY_SYSTEM_SQL, new TemplateMapper(), new Object[]{systemId});
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

    @Override
    public void deleteCountryTemplates() {
        jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
    }

    @Override
    public long findNextValidId() {
        // Unboxed to long; the query always returns one row, and coalesce keeps its value
        // non-null.
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID, Long.class);
    }

}
