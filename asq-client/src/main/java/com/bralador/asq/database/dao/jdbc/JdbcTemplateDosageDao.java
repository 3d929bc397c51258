/*
 * Persists asq_template_dosages rows, each tied to a template through template_id, using Spring's
 * JdbcTemplate with SQL constants and positional parameters. insert binds the id first and update
 * binds it last, both in the column order of their statements. Deletes and reads work on the whole
 * table, on one template, or on the rows belonging to country templates. Single-row lookups return
 * null on any DataAccessException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateDosageDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateDosageMapper;
import com.bralador.asq.database.entities.TemplateDosage;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateDosageDao")
public class JdbcTemplateDosageDao implements TemplateDosageDao {
    /**
     * Placeholder order must match the array built in insert, so columns and array entries change
     * together.
     */
    private static final String INSERT_SQL =
        "INSERT INTO asq_template_dosages ("
            + "id, template_id, cleaning_number, day_number, alkaline, acid, sanitizer, "
            + "alkaline_checked, acid_checked, sanitizer_checked, second_alkaline, second_alkaline_checked,"
            + "subsystem_id, asset_ordnum"
            + ") "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * All columns but id are overwritten, including with nulls from the record; id is bound last
     * for the WHERE clause.
     */
    private static final String UPDATE_SQL =
        "UPDATE asq_template_dosages SET "
            + "template_id = ?, cleaning_number = ?, day_number = ?, alkaline = ?, acid = ?, sanitizer = ?, "
            + "alkaline_checked = ?, acid_checked = ?, sanitizer_checked = ?, "
            + "second_alkaline = ?, second_alkaline_checked = ?, subsystem_id = ?, asset_ordnum = ? "
            + "WHERE id = ?";

    private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_dosages";
    /**
     * Depends on the parent rows still being in asq_templates, so it must run before
     * JdbcTemplateDao.deleteCountryTemplates.
     */
    private static final String DELETE_ALL_COUNTRY_SQL =
        DELETE_ALL_SQL + " WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
    private static final String DELETE_ALL_BY_TEMPLATE_SQL = DELETE_ALL_SQL + " WHERE template_id = ?";
    /**
     * Grouped by template, and by id within each template.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_dosages ORDER BY template_id, id";
    private static final String SELECT_ALL_BY_TEMPLATE_SQL =
        "SELECT * FROM asq_template_dosages WHERE template_id = ? ORDER BY id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_dosages WHERE id = ?";
    private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION =
        "SELECT coalesce(max(id), 0) + 1 FROM asq_template_dosages";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(final TemplateDosage record) {
        // A null id draws from the TEMPLATE_DOSAGES sequence and is stored back on the passed
        // record.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_DOSAGES.getSequenceName()));
        }

        Object[] objects =
            new Object[]{
                record.getId(),
                record.getTemplateId(),
                record.getCleaningNumber(),
                record.getDayNumber(),
                record.getAlkaline(),
                record.getAcid(),
                record.getSanitizer(),
                record.getAlkalineChecked(),
                record.getAcidChecked(),
                record.getSanitizerChecked(),
                record.getSecondAlkaline(),
                record.getSecondAlkalineChecked(),
                record.getSubsystemId(),
                record.getAssetOrdnum()
            };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(final TemplateDosage record) {
        // Returns the count of changed rows, 0 when the id matches nothing.
        return jdbcTemplate.update(
            UPDATE_SQL,
            new Object[]{
                record.getTemplateId(),
                record.getCleaningNumber(),
                record.getDayNumber(),
                record.getAlkaline(),
                record.getAcid(),
                record.getSanitizer(),
                record.getAlkalineChecked(),
                record.getAcidChecked(),
                record.getSanitizerChecked(),
                record.getSecondAlkaline(),
                record.getSecondAlkalineChecked(),
                record.getSubsystemId(),
                record.getAssetOrdnum(),
                record.getId()
            }
        );
    }

    @Override
    public List<TemplateDosage> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateDosageMapper());
    }

    @Override
    public List<TemplateDosage> getAllRecords(Long templateId) {
        // Ordered by id; a template with no dosages gives an empty list.
        return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[]{templateId}, new TemplateDosageMapper());
    }

    @Override
    public TemplateDosage findById(final Long id) {
        TemplateDosage record;
        try {
            // No row, several rows or any other data access failure all come back as null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new TemplateDosageMapper());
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
    public void deleteAllRecords(Long templateId) {
        // Removes every dosage of one template; none present means nothing is deleted and no error
        // is raised.
        jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[]{templateId});
    }

    @Override
    public void deleteCountryTemplates() {
        jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
    }

    @Override
    public long findNextValidId() {
        // An empty table gives 1; the value is read, not reserved, so concurrent callers can
        // receive the same id.
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
    }
}
