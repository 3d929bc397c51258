/*
 * Stores template advisory contract parameters in asq_template_advisory_contract_parameters
 * through an injected JdbcTemplate. insert draws a sequence id through DatabaseDao only when the
 * record has none. findNextValidId derives an id from the table's current maximum instead. Rows
 * are mapped with TemplateAdvisoryContractParameterMapper. Deletes can clear the table, one
 * template's rows, or the rows of all country templates.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.TemplateAdvisoryContractParameterDao;
import com.bralador.asq.database.dao.jdbc.mappers.TemplateAdvisoryContractParameterMapper;
import com.bralador.asq.database.entities.TemplateAdvisoryContractParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Data access object for the 'asq_template_advisory_contract_parameters' table.
 *
 */
@Repository("templateAdvisoryContractParameterDao")
public class JdbcTemplateAdvisoryContractParameterDao implements TemplateAdvisoryContractParameterDao {

    private static final String INSERT_SQL = "INSERT INTO asq_template_advisory_contract_parameters "
            + "(id, template_id, TRAVEL_COST_DISTANCE, DISTANCE, TRAVEL_COST_TIME, TRAVEL_TIME, FIXED_VISIT_FEE, ADVISORY_SERVICE_VISIT) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_SQL = "UPDATE asq_template_advisory_contract_parameters SET "
            + "template_id = ?, TRAVEL_COST_DISTANCE = ?, DISTANCE = ?, TRAVEL_COST_TIME = ?, "
            + "TRAVEL_TIME = ?, FIXED_VISIT_FEE = ?, ADVISORY_SERVICE_VISIT = ? WHERE id = ?";
    private static final String DELETE_ALL_SQL = "DELETE FROM asq_template_advisory_contract_parameters";
    /**
     * Only rows belonging to templates marked country_template TRUE in asq_templates are removed.
     */
    private static final String DELETE_ALL_COUNTRY_SQL = "DELETE FROM asq_template_advisory_contract_parameters WHERE template_id IN "
            + "(SELECT id FROM asq_templates WHERE country_template = TRUE)";
    private static final String DELETE_ALL_BY_TEMPLATE_SQL = "DELETE FROM asq_template_advisory_contract_parameters WHERE template_id = ?";
    /**
     * Rows come out grouped by template and in id order inside each group.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_template_advisory_contract_parameters ORDER BY template_id, id";
    private static final String SELECT_ALL_BY_TEMPLATE_SQL = "SELECT * FROM asq_template_advisory_contract_parameters "
            + "WHERE template_id = ? ORDER BY id";
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_template_advisory_contract_parameters WHERE id = ?";
    /**
     * Returns max(id) + 1, or 1 when the table is empty; for stored ids 7 and 12 the result is 13.
     * The sequence used by insert is not consulted.
     */
    private static final String SELECT_NEXT_VALID_ID_FOR_INSTALLATION = "SELECT coalesce(max(id), 0) + 1 FROM asq_template_advisory_contract_parameters";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public Long insert(TemplateAdvisoryContractParameter record) {
        // A preset id is kept as is; otherwise the sequence value is stored on the record, so the
        // caller sees the same id that is returned.
        if (record.getId() == null) {
            record.setId(databaseDao.nextSequenceId(SequenceEnum.TEMPLATE_ADVISORY_CONTRACT_PARAMETERS.getSequenceName()));
        }
        // Values follow the INSERT_SQL column order with id first; the getters must stay aligned
        // with the column names, since placeholders bind by position only.
        Object[] objects = new Object[]{record.getId(),
            record.getTemplateId(), record.getTravelCostDistance(),
            record.getDistance(), record.getTravelCostTime(), record.getTravelTime(), record.getFixedVisitFee(),
            record.getAdvisoryServiceVisit()};
        jdbcTemplate.update(INSERT_SQL, objects);
        return record.getId();
    }

    @Override
    public int update(TemplateAdvisoryContractParameter record) {
        // id closes the array to bind the WHERE placeholder; a missing id yields an update count
        // of 0.
        return jdbcTemplate.update(UPDATE_SQL,
                new Object[]{record.getTemplateId(), record.getTravelCostDistance(),
                    record.getDistance(), record.getTravelCostTime(), record.getTravelTime(),
                    record.getFixedVisitFee(), record.getAdvisoryServiceVisit(), record.getId()});
    }

    @Override
    public List<TemplateAdvisoryContractParameter> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new TemplateAdvisoryContractParameterMapper());
    }

    @Override
    public List<TemplateAdvisoryContractParameter> getAllRecords(Long templateId) {
        return jdbcTemplate.query(SELECT_ALL_BY_TEMPLATE_SQL, new Object[]{templateId}, new TemplateAdvisoryContractParameterMapper());
    }

    @Override
    public TemplateAdvisoryContractParameter findById(Long id) {
        TemplateAdvisoryContractParameter record = null;
        try {
            // A missing row, several matching rows or any other DataAccessException all end in a
            // null return.
            record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[]{id}, new TemplateAdvisoryContractParameterMapper());
        } catch (DataAccessException ignored) {
        }
        return record;
    }

    @Override
    public void deleteAllRecords() {
        jdbcTemplate.update(DELETE_ALL_SQL);
    }

    @Override
    public void deleteAllRecords(Long templateId) {
        // A null or unknown templateId matches no rows and deletes nothing.
        jdbcTemplate.update(DELETE_ALL_BY_TEMPLATE_SQL, new Object[]{templateId});
    }

    @Override
    public void deleteCountryTemplates() {
        jdbcTemplate.update(DELETE_ALL_COUNTRY_SQL);
    }

    @Override
    public long findNextValidId() {
        // coalesce makes the single result non-null, so unboxing to long is sound.
        return jdbcTemplate.queryForObject(SELECT_NEXT_VALID_ID_FOR_INSTALLATION, Long.class);
    }
}
