/*
 * Persists asq_template_detergents rows, each tied to a template through template_id, using
 * Spring's JdbcTemplate with SQL constants and positional parameters. insert binds the id first
 * and update binds it last, both in the column order of their statements. Besides per-template
 * reads and deletes, updateMissingDilutionRates fills in dilution_rate_id from
 * asq_detergent_dilution_rates for rows that lack one. Single-row lookups return null on any
 * DataAccessException.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateDetergentDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateDetergentMapper;
import com.bralador.asq.database.entities.TemplateDetergent;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("templateDetergentDao")
public class JdbcTemplateDetergentDao implements TemplateDetergentDao {
    /**
     * Placeholder order must match the array built in insert; a column added here needs an entry
     * at the same position there.
     */
    private static final String INSERT_SQL =
        "INSERT INTO asq_template_detergents ("
            + "id, template_id, detergent_id, appmethod_id, consumption_per_cow, "
            + "user_measurement_unit_id, consumable_quantity, ordnum, usage_start_month, "
            + "usage_end_month, usage_type_code, cleaning_volume, dilution_rate_id, first_year_only, "
            + "override_schedule, drums_delivered_per_year"
            + ") "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Every column except id is in the SET list, so update overwrites all of them, including with
     * nulls taken from the record.
     */
    private static final String UPDATE_SQL =
        "UPDATE asq_template_detergents SET "
            + "template_id = ?, detergent_id = ?, appmethod_id = ?, consumption_per_cow = ?, "
            + "user_measurement_unit_id = ?, consumable_quantity = ?, ordnum = ?, usage_start_month = ?, "
            + "usage_end_month = ?, usage_type_code = ?, cleaning_volume = ?, dilution_rate_id = ?, "
            + "first_year_only = ?, override_schedule = ?, drums_delivered_per_year = ? "
            + "WHERE id = ?";

    private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_detergents";
    /**
     * The subquery reads asq_templates, so this must run before
     * JdbcTemplateDao.deleteCountryTemplates; afterwards it finds no country parents and leaves
     * these rows in place.
     */
    private static final String DELETE_ALL_COUNTRY_SQL =
        DELETE_ALL_SQL + " WHERE template_id IN (SELECT id FROM asq_templates WHERE country_template = TRUE)";
    private static final String DELETE_ALL_BY_TEMPLATE_SQL = DELETE_ALL_SQL + " WHERE template_id = ?";
    /**
     * Grouped by template, and by id within each template.
     */
    private static final String SELECT_ALL_RECORDS_SQL =
        "SELECT * FROM asq_template_detergents ORDER BY template_id, id";
    private static final String SELECT_ALL_BY_TEMPLATE_SQL =
        "SELECT * FROM asq_template_detergents WHERE template_id = ? ORDER BY id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_detergents WHERE id = ?";

    /**
     * Only rows with a detergent but no dilution rate are touched; FETCH FIRST ROW ONLY without
     * ORDER BY takes whichever matching rate row the database returns first, and a detergent with
     * no rate rows gets null again.
     */
    private static final String UPDATE_DILUTION_RATE_ID_SQL =
        "UPDATE asq_template_detergents td "
            + "SET td.dilution_rate_id = (SELECT ddr.dilution_rate_id "
            + "FROM asq_detergent_dilution_rates ddr "
            + "WHERE ddr.detergent_id = td.detergent_id "
            + "FETCH FIRST ROW ONLY) "
            + "WHERE td.detergent_id IS NOT NULL AND td.dilution_rate_id IS NULL";

    /**
     * Empty table gives 1, highest id 41 gives 42; the value is only read, not reserved.
     */
    private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION =
        "SELECT coalesce(max(id), 0) + 1 FROM asq_template_detergents";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(final TemplateDetergent record) {
        // A null id draws from the TEMPLATE_DETERGENTS sequence and is written back onto the
        // passed record before the insert.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_DETERGENTS.getSequenceName()));
        }

        Object[] objects =
            new Object[]{
                record.getId(),
                record.getTemplateId(),
                record.getDetergentId(),
                record.getAppmethodId(),
                record.getConsumptionPerCow(),
                record.getUserMeasurementUnitId(),
                record.getConsumableQuantity(),
                record.getOrdnum(),
                record.getUsageStartMonth(),
                record.getUsageEndMonth(),
                record.getUsageTypeCode(),
                record.getCleaningVolume(),
                record.getDilutionRateId(),
                record.getFirstYearOnly(),
                record.isOverrideSchedule(),
                record.getDrumsDeliveredPerYear()
            };
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(final TemplateDetergent record) {
        // Returns the count of changed rows, 0 when the id matches nothing.
        return jdbcTemplate.update(
            UPDATE_SQL,
            new Object[]{
                record.getTemplateId(),
                record.getDetergentId(),
                record.getAppmethodId(),
                record.getConsumptionPerCow(),
                record.getUserMeasurementUnitId(),
                record.getConsumableQuantity(),
                record.getOrdnum(),
                record.getUsageStartMonth(),
                record.getUsageEndMonth(),
                record.getUsageTypeCode(),
                record.getCleaningVolume(),
                record.getDilutionRateId(),
                record.getFirstYearOnly(),
                record.isOverrideSchedule(),
                record.getDrumsDeliveredPerYear(),
                record.getId()
            }
        );
    }

    @Override
    public List<TemplateDetergent> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateDetergentMapper());
    }

    @Override
    public List<TemplateDetergent> getAllRecords(Long templateId) {
        // Ordered by id; a template with no detergents gives an empty list.
        return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[]{templateId}, new TemplateDetergentMapper());
    }

    @Override
    public TemplateDetergent findById(final Long id) {
        TemplateDetergent record;
        try {
            // No row, several rows or any other data access failure all come back as null.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new TemplateDetergentMapper());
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
        // Removes every detergent row of one template; a template with none deletes nothing
        // without error.
        jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[]{templateId});
    }

    @Override
    public void deleteCountryTemplates() {
        jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
    }

    @Override
    public int updateMissingDilutionRates() {
        // The returned count includes rows whose detergent had no rate row and so stay null.
        return jdbcTemplate.update(UPDATE_DILUTION_RATE_ID_SQL);
    }

    @Override
    public long findNextValidId() {
        // Unboxed to long; coalesce keeps the single returned value non-null.
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
    }
}
