/*
 * Stores and reads rows of asq_arguments through a field-injected Spring JdbcTemplate, one row per
 * argument of a quotation. Rows are linked to quotations through argument_parent_quotation_id, so
 * reads and the scoped delete pass through that column. Deleting by customer goes through
 * asq_quotations and matches the given id against quotation_parent_site_id.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ArgumentDao;
import com.bralador.asq.database.dao.jdbc.mappers.ArgumentSimpleMapper;
import com.bralador.asq.database.entities.Argument;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("argumentDao")
public class JdbcArgumentDao implements ArgumentDao {

    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_arguments";

    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_arguments";

    /**
     * The subquery collects the ids of every quotation whose quotation_parent_site_id equals the
     * parameter, and all arguments under any of those quotations are removed in one statement.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_arguments a WHERE "
            + "a.argument_parent_quotation_id IN (SELECT q.quotation_id FROM asq_quotations q "
            + "WHERE" + " q.quotation_parent_site_id = ?)";

    /**
     * The column order here must match the order of the getter values passed in insert, because
     * binding is purely positional.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_arguments ("
            + "argument_datum, argument_parent_quotation_id, argument_param_id,"
            + " argument_measurement_unit_id)"
            + " VALUES (?, ?, ?, ?)";

    /**
     * Filters on the parent quotation id, not on a row key, so it can return many rows or an empty
     * list.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_arguments WHERE argument_parent_quotation_id = ?";

    @Autowired private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(final Argument record) {
        this.jdbcTemplate.update(INSERT_SQL,
                record.getArgumentDatum(),
                record.getArgumentParentQuotationId(),
                record.getArgumentParamId(),
                record.getArgumentMeasurementUnitId());
        // The constant 1 is returned; no generated key is read back from the database.
        return 1L;
    }

    @Override
    public int update(final Argument rec) {
        // Rows are matched on the pair of param id and parent quotation id, and only the datum is
        // changed. The result is the count of rows affected, which is 0 when no row has that pair.
        return jdbcTemplate.update("UPDATE asq_arguments"
                        + " SET argument_datum = ?"
                        + " WHERE argument_param_id = ?"
                        + " AND argument_parent_quotation_id = ?",
                rec.getArgumentDatum(),
                rec.getArgumentParamId(),
                rec.getArgumentParentQuotationId());
    }

    @Override
    public List<Argument> getAllRecords() {
        return this.jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ArgumentSimpleMapper());
    }

    @Override
    public void deleteAllRecords() {
        this.jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public List<Argument> getQuotationArguments(final Long quotationId) {
        return this.jdbcTemplate.query(SELECT_BY_ID_SQL,
                new ArgumentSimpleMapper(),
                quotationId);
    }

    @Override
    public void deleteByCustomer(final Long customerId) {
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }
}
