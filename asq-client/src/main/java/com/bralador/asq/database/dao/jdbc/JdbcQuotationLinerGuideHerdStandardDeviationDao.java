package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationLinerGuideHerdStandardDeviationDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationLinerGuideHerdStandardDeviationMapper;
import com.bralador.asq.database.entities.QuotationLinerGuideHerdStandardDeviation;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * This class is responsible for creating and issuing queries.
 *
 */
@Repository("quotationLinerGuideHerdStandardDeviationDao")
public class JdbcQuotationLinerGuideHerdStandardDeviationDao implements QuotationLinerGuideHerdStandardDeviationDao {

    /**
     * Select all records.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT qlghs.* "
            + "FROM asq_quotation_liner_guide_herd_stdev qlghs";
    /**
     * Delete all records.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_liner_guide_herd_stdev";
    /**
     * Delete by customer (site) Id.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_quotation_liner_guide_herd_stdev qlg "
                    + "WHERE qlg.quotation_id IN (SELECT q.quotation_id "
                    + "FROM asq_quotations q "
                    + "WHERE q.quotation_parent_site_id = ?)";
    /**
     * Select by Id query string.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_liner_guide_herd_stdev WHERE "
            + "quotation_id = ?";
    /**
     * Insert query string.
     */
    private static final String INSERT_SQL = "INSERT INTO asq_quotation_liner_guide_herd_stdev ("
            + "id, quotation_id, length, width, imported_timestamp) "
            + "VALUES (?, ?, ?, ?, ?)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private JdbcDatabaseDao databaseDao;

    /**
     * Insert an Item.
     *
     * @param record
     *         the object to add to the database
     * @return always 1.
     */
    @Override
    public Long insert(QuotationLinerGuideHerdStandardDeviation record) {

        // Only a null id gets a sequence value; an id already set is inserted unchanged. The id is
        // written back into the record, so the caller can read it after insert.
        if (record.getId() == null) {
            // assign an id from the sequence when the record has none
            record.setId(findNextValidId());
        }
        // The id must be filled by this point, since it is the first column of INSERT_SQL,
        // followed by quotation id, length, width and imported timestamp.
        Object[] objects = {record.getId(), record.getQuotationId(), record.getLength(),
                record.getWidth(), record.getImportedTimestamp()};

        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns 1, not the id; read the id from the record instead.
        return 1L;
    }

    /**
     * Get all records from database.
     *
     * @return A list of all records in the database
     */
    @Override
    public List<QuotationLinerGuideHerdStandardDeviation> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationLinerGuideHerdStandardDeviationMapper());
    }

    /**
     * Delete all records.
     */
    @Override
    public void deleteAllRecords() {
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    /**
     * Find the next valid ID.
     */
    @Override
    public long findNextValidId() {
        // The sequence name comes from SequenceEnum, so this table's ids follow that sequence
        // rather than any value derived from the table.
        return databaseDao.nextSequenceId(SequenceEnum.QUOTATION_LINER_GUIDE_HERD_STDEV.getSequenceName());
    }

    /**
     * Get all the herd standard deviations of a quotation.
     */
    @Override
    public List<QuotationLinerGuideHerdStandardDeviation> getQuotationLinerGuideHerdStandardDeviations(Long id) {
        // Both selects read plain columns from this one table, so one mapper serves both this
        // method and getAllRecords.
        return jdbcTemplate
                .query(SELECT_BY_ID_SQL, new Object[] { id }, new QuotationLinerGuideHerdStandardDeviationMapper());
    }

    /**
     * Delete by customer (site) Id.
     *
     * @param customerId
     *         the customer/site ID to delete by.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] { customerId });
    }
}
