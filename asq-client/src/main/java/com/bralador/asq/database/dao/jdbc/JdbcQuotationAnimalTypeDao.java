package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.QuotationAnimalTypeDao;
import com.bralador.asq.database.dao.jdbc.mappers.QuotationAnimalTypeSimpleMapper;
import com.bralador.asq.database.entities.QuotationAnimalType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * This class is responsible for creating and issuing queries.
 *
 */
@Repository("quotationAnimalTypeDao")
public class JdbcQuotationAnimalTypeDao implements QuotationAnimalTypeDao {

    /**
     * Select all records.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_animal_types";
    /**
     * Delete all records.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_animal_types";
    /**
     * Delete by customer (site) Id.
     */
    private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_quotation_animal_types qaa "
            + "WHERE qaa.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q "
            + "WHERE q.quotation_parent_site_id = ?)";

    /**
     * Select by Id query string.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_animal_types WHERE "
            + "quotation_id = ?";

    /**
     * Insert query string.
     */
    public static final String INSERT_SQL =
            "INSERT INTO asq_quotation_animal_types (quotation_id, animal_type_id) VALUES (?, ?)";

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
    public Long insert(QuotationAnimalType record) {

        // Values must follow the column order of INSERT_SQL: quotation id first, then animal type
        // id.
        Object[] objects = {record.getQuotationId(), record.getAnimalTypeId()};

        jdbcTemplate.update(INSERT_SQL, objects);
        // The row count from update is ignored and no key is read back, so callers always get 1.
        return 1L;
    }

    /**
     * Get all records from database.
     *
     * @return A list of all records in the database
     */
    @Override
    public List<QuotationAnimalType> getAllRecords() {
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new QuotationAnimalTypeSimpleMapper());
    }

    /**
     * Delete all records.
     */
    @Override
    public void deleteAllRecords() {
        // Removes every row in the table, with no filter, and reports no count.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }

    /**
     * Get all the animal types of a quotation.
     */
    @Override
    public List<QuotationAnimalType> getQuotationAnimalTypes(Long id) {
        // Only rows of the given quotation id come back; a quotation with none gives an empty
        // list.
        return jdbcTemplate
                .query(SELECT_BY_ID_SQL, new Object[] { id }, new QuotationAnimalTypeSimpleMapper());
    }

    /**
     * Delete by customer (site) Id.
     *
     * @param customerId
     *         the customer/site ID to delete by.
     */
    @Override
    public void deleteByCustomer(Long customerId) {
        // Removes the animal types of every quotation whose parent site is customerId; a site with
        // no quotations deletes nothing.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] { customerId });
    }
}
