package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationLinerGuideDataDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationLinerGuideMapper;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationLinerGuideSimpleMapper;
import com.bralador.asq.database.entities.QuotationLinerGuideData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * This class is responsible for creating and issuing queries.
 *
 */
@Repository("quotationLinerGuideDataDao")
public class JdbcQuotationLinerGuideDataDao implements QuotationLinerGuideDataDao {

    /**
     * Select all records.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT qlgd.*, lgp.id as lgp_id, "
            + "lgp.description as lgp_description, lgp.translation_key_id as lgp_translation_key_id, "
            + "lgp.parameter_type as lgp_parameter_type, lgp.value_type as lgp_value_type "
            + "FROM asq_quotation_liner_guide_data qlgd "
            + "JOIN asq_liner_guide_parameters lgp ON lgp.id = qlgd.liner_guide_parameter_id ";
    /**
     * Delete all records.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_liner_guide_data";
    /**
     * Delete by customer (site) Id.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_quotation_liner_guide_data qlg "
            + "WHERE qlg.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q "
            + "WHERE q.quotation_parent_site_id = ?)";
    /**
     * Select by Quotation Id query string.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_liner_guide_data WHERE "
            + "quotation_id = ?";
    /**
     * Select by parameter type string.
     */
    private static final String SELECT_BY_LINER_GUIDE_PARAMETER_TYPE_SQL =
            "SELECT qlgd.*, lgp.id as lgp_id, lgp.description as lgp_description, "
                    + "lgp.translation_key_id as lgp_translation_key_id, lgp.parameter_type as lgp_parameter_type, "
                    + "lgp.value_type as lgp_value_type "
                    + "FROM asq_quotation_liner_guide_data qlgd "
                    + "JOIN asq_liner_guide_parameters lgp ON lgp.id = qlgd.liner_guide_parameter_id "
                    + "WHERE qlgd.quotation_id = ? "
                    + "AND qlgd.liner_guide_parameter_id in (select id from asq_liner_guide_parameters where "
                    + "parameter_type = ?)";
    /**
     * Delete by parameter type string.
     */
    private static final String DELETE_BY_LINER_GUIDE_PARAMETER_TYPE_SQL =
            "DELETE FROM asq_quotation_liner_guide_data "
                    + "WHERE quotation_id = ? "
                    + "AND liner_guide_parameter_id in (select id from asq_liner_guide_parameters where "
                    + "parameter_type = ?)";

    /**
     * Insert query string.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_quotation_liner_guide_data ("
            + "quotation_id, liner_guide_parameter_id, value_integer, value_boolean, "
            + "value_timestamp) "
            + "VALUES (?, ?, ?, ?, ?)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Insert an Item.
     *
     * @param record
     *         the object to add to the database
     * @return always 1.
     */
    @Override
    public Long insert(QuotationLinerGuideData record) {

        // Values follow the INSERT_SQL column order: quotation, parameter, then the integer,
        // boolean and timestamp values.
        Object[] objects = {record.getQuotationId(), record.getLinerGuideParameterId(), record.getValueInteger(),
                record.getValueBoolean(), record.getValueTimestamp()};

        jdbcTemplate.update(INSERT_SQL, objects);
        // Always 1; the update count is not checked.
        return 1L;
    }

    /**
     * Get all records from database.
     *
     * @return A list of all records in the database
     */
    @Override
    public List<QuotationLinerGuideData> getAllRecords() {
        // This is an inner join on the parameter table, so data rows whose parameter id has no
        // parameter row are left out. The lgp_ prefixes keep the parameter columns distinct from
        // the qlgd.* columns in the result.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationLinerGuideMapper());
    }

    /**
     * Delete all records.
     */
    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    /**
     * Delete by parameter type.
     *
     * @param quotationId
     *         the quotation ID to delete by
     * @param linerGuideTypeParameterTypeId
     *         the parameter type to delete by
     */
    @Override
    public void deleteByParameterType(Long quotationId, Integer linerGuideTypeParameterTypeId) {
        // Arguments bind in placeholder order: quotation id, then parameter type. Only that
        // quotation's rows whose parameter has this type are removed; rows of other types stay.
        jdbcTemplate.update(DELETE_BY_LINER_GUIDE_PARAMETER_TYPE_SQL,
                new Object[] { quotationId, linerGuideTypeParameterTypeId });
    }

    /**
     * Find by parameter type
     *
     * @param quotationId
     *         the quotation ID to search by
     * @param linerGuideTypeParameterTypeId
     *         the parameter type to search by
     */
    @Override
    public List<QuotationLinerGuideData> findByParameterType(Long quotationId,
            Integer linerGuideTypeParameterTypeId) {
        // Uses the same filter as deleteByParameterType plus the parameter join, so results carry
        // parameter details; an unknown type gives an empty list.
        return jdbcTemplate
                .query(SELECT_BY_LINER_GUIDE_PARAMETER_TYPE_SQL,
                        new Object[] { quotationId, linerGuideTypeParameterTypeId },
                        new QuotationLinerGuideMapper());
    }

    /**
     * Get all the liner guide data of a quotation.
     */
    @Override
    public List<QuotationLinerGuideData> getQuotationLinerGuideData(Long id) {
        // Reads only the data table, without parameter details, so it uses the simple mapper
        // rather than the joined one. Rows are returned even when their parameter is missing.
        return jdbcTemplate
                .query(SELECT_BY_ID_SQL, new Object[] { id }, new QuotationLinerGuideSimpleMapper());
    }

    /**
     * Delete by customer (site) Id.
     *
     * @param customerId
     *         the customer/site ID to delete by.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        // Deletes liner guide data for all quotations of the site, matched through asq_quotations.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] { customerId });
    }
}
