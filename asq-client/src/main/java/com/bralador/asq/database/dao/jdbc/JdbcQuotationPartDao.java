/*
 * Persists quotation parts through a field-injected Spring JdbcTemplate, with each row in
 * asq_quotation_parts linking a quotation to a part and its requested service terms. Reads map
 * rows with QuotationPartSimpleMapper, either for the whole table or filtered by parent quotation.
 * Writes are single-row inserts, a whole-table delete, or a delete scoped to one site, where a
 * subquery picks the quotation ids whose parts are removed.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationPartDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationPartSimpleMapper;
import com.bralador.asq.database.entities.QuotationPart;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("quotationPartDao")
public class JdbcQuotationPartDao  implements QuotationPartDao
{
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_parts";
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_parts";

    /**
     * Removes only parts whose parent quotation belongs to the given site. The value that
     * deleteByCustomer receives as customerId is compared with quotation_parent_site_id.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
	"DELETE FROM asq_quotation_parts qp "
	+ "WHERE qp.quo2par_parent_quotation_id IN "
	+       "(SELECT q.quotation_id FROM asq_quotations q "
	+       "WHERE q.quotation_parent_site_id = ?)";

    /**
     * Despite the name, this filters on the parent quotation id rather than the part row's own id,
     * so it can return many rows.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_parts WHERE quo2par_parent_quotation_id = ?";

    /**
     * Parameters bind by index, so this column order must match the dataColumns array in insert
     * position by position; there are 14 placeholders for 14 values.
     */
    public static final String INSERT_SQL = "INSERT INTO asq_quotation_parts ("
            + "quo2par_parent_quotation_id, quo2par_part_id, quo2par_requested_service_interval, quo2par_requested_fixed_schedule, quo2par_discount_price, "
            + "quo2par_grouping_id, quo2par_component_id, asset_ordnum, subsystem_id, service_task_id, "
            + "frequency_unit_id, requested_one_time, requested_max_interval, requested_optional"
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<QuotationPart> getAllRecords()
    {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationPartSimpleMapper() );
    }

    @Override
    public void deleteAllRecords()
    {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    @Override
    public Long insert(QuotationPart quotationPart) {
        Object[] dataColumns = new Object[]
                {
                        quotationPart.getQuotationId(), quotationPart.getPartId(), quotationPart.getRequestedServiceInterval(),  quotationPart.getRequestedFixedSchedule(), quotationPart.getDiscountPrice(),
                        quotationPart.getGroupId(),  quotationPart.getComponentId(), quotationPart.getAssetOrdnum(), quotationPart.getSubsystemId(), quotationPart.getServiceTaskId(),quotationPart.getFrequencyUnitId(), quotationPart.isRequestedOneTime(), quotationPart.getRequestedMaxInterval(), quotationPart.isRequestedOptional()
                };

        jdbcTemplate.update(INSERT_SQL, dataColumns);
        return  1L; //assume one always
    }

    @Override
    public List<QuotationPart> getQuotationParts(Long quotationId) {
        // Returns an empty list, not null, when the quotation has no parts.
        return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[]{quotationId}, new QuotationPartSimpleMapper() );
    }

    @Override
    public void deleteByCustomer(final Long customerId)
    {
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object [] { customerId });
    }
}
