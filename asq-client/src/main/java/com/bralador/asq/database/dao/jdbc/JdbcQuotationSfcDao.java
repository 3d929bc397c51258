/*
 * Persists quotation SFC rows in asq_quotation_sfcs through a field-injected JdbcTemplate; each
 * row ties a quotation to an sfc id with its group and requested service interval. Reads map rows
 * with QuotationSfcSimpleMapper, for the whole table or for one quotation. Writes are single
 * inserts, a whole-table delete, and a delete limited to the quotations of one site.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationSfcDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationSfcSimpleMapper;
import com.bralador.asq.database.entities.QuotationSfc;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("quotationSfcDao")
public class JdbcQuotationSfcDao  implements QuotationSfcDao
{
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_sfcs";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_sfcs";

    /**
     * A subquery selects the site's quotations and their SFC rows are deleted. The customerId
     * passed in is compared with quotation_parent_site_id.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
	"DELETE FROM asq_quotation_sfcs qs "
	+ "WHERE qs.quotation_id IN "
	+       "(SELECT q.quotation_id FROM asq_quotations q "
	+       "WHERE q.quotation_parent_site_id = ?)";

    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_sfcs WHERE quotation_id = ?";

    /**
     * The eight columns bind by position to the dataColumns array built in insert, so reordering
     * one requires reordering the other.
     */
    public static final String INSERT_SQL = "INSERT INTO asq_quotation_sfcs ("
            + "quotation_id, sfc_id, group_id, requested_service_interval, frequency_unit_id, requested_one_time, requested_max_interval, asset_ordnum"
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Long insert(QuotationSfc entity) {
        Object[] dataColumns = new Object[]
                {
                        entity.getQuotationId(), entity.getSfcId(), entity.getGroupId(), entity.getRequestedServiceInterval(), entity.getFrequencyUnitId(), entity.isRequestedOneTime(), entity.getRequestedMaxInterval(), entity.getAssetOrdnum()
                };

        jdbcTemplate.update(INSERT_SQL, dataColumns);
        return  1L; //assume one always
    }

    @Override
    public List<QuotationSfc> getAllRecords()
    {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationSfcSimpleMapper() );
    }

    @Override
    public void deleteAllRecords()
    {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public List<QuotationSfc> getQuotationSfcs(Long quotationId) {
        // Yields an empty list, not null, when the quotation has no SFC rows.
        return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[]{quotationId}, new QuotationSfcSimpleMapper() );
    }

    @Override
    public void deleteByCustomer(final Long customerId)
    {
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object [] { customerId });
    }
}
