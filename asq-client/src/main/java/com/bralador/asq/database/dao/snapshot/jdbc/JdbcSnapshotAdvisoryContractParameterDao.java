/*
 * Reads and writes the ASQ_SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS table through an injected
 * JdbcTemplate, with ids for new rows taken from a sequence through DatabaseDao. Each query maps
 * its rows with a new SnapshotAdvisoryContractParameterMapper. insert fills in a missing id before
 * writing the eleven columns. Rows can also be listed in full, deleted for one parent site through
 * its quotations and snapshots, or deleted all at once.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotAdvisoryContractParameterDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotAdvisoryContractParameterMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotAdvisoryContractParameter;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The bean is registered under this explicit name so it can be injected by name.
 */
@Repository("snapshotAdvisoryContractParameterDao")
public class JdbcSnapshotAdvisoryContractParameterDao implements SnapshotAdvisoryContractParameterDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotAdvisoryContractParameterDao.class);
    /**
     * Used with queryForObject, so exactly one row is expected for the id.
     */
    private static final String SELECT_BY_ID_SQL = "SELECT * FROM ASQ_SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS WHERE id = ?";
    /**
     * Backs findByDataId, where the argument is compared with snapshot_id.
     */
    private static final String SELECT_BY_SNAPSHOT_ID_SQL = "SELECT * FROM ASQ_SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS WHERE snapshot_id = ?";
    /**
     * A row is returned only when both its id and its snapshot_id match.
     */
    private static final String SELECT_BY_PK_SQL = "SELECT * FROM ASQ_SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS WHERE id = ? AND snapshot_id = ?";
    /**
     * The eleven columns listed here line up one to one with the values built in insert, so adding
     * a column means changing both together.
     */
    private static final String INSERT_SQL =
            "INSERT INTO ASQ_SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS (id, snapshot_id, TRAVEL_COST_DISTANCE, DISTANCE, TRAVEL_COST_TIME, TRAVEL_TIME, FIXED_VISIT_FEE, " +
                    "ADVISORY_SERVICE_VISIT, ADVISORY_SERVICE_START_DATE, ADVISORY_SERVICE_END_DATE, INCLUDE_IN_SUMMARY) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Walks from the parent site id to its quotations, then to their snapshots, and deletes every
     * parameter row belonging to those snapshots.
     */
    private static final String DELETE_BY_CUSTOMER_SQL =
            "DELETE FROM asq_snapshot_advisory_contract_parameters acp "
                    + "WHERE acp.snapshot_id IN (SELECT s.id FROM asq_snapshots s WHERE s.quotation_id IN (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";

    /**
     * There is no filter, so every row in the table is deleted.
     */
    private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_snapshot_advisory_contract_parameters";

    /**
     * Backs getAllRecords and reads the whole table without a filter.
     */
    private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_snapshot_advisory_contract_parameters";

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private DatabaseDao databaseDao;

    @Override
    public long findNextValidId() {
        // Every call takes a fresh value from the sequence named by
        // SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS.
        return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_ADVISORY_CONTRACT_PARAMETERS.getSequenceName());
    }

    @Override
    public SnapshotAdvisoryContractParameter findById(Long id) {
        LOGGER.debug("calling SnapshotAdvisoryContractParameter findById({})", id);
        // queryForObject throws when zero rows or more than one row match, so a missing id
        // surfaces as an exception rather than null.
        return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { id }, new SnapshotAdvisoryContractParameterMapper());
    }

    @Override
    public List<SnapshotAdvisoryContractParameter> findByDataId(Long id) {
        LOGGER.debug("calling SnapshotAdditionalArticle findById(id: {})", id);
        // Returns an empty list when the snapshot has no parameter rows.
        return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[] { id }, new SnapshotAdvisoryContractParameterMapper());
    }

    @Override
    public List<SnapshotAdvisoryContractParameter> findByDataPk(Long id, Long snapshotId) {
        LOGGER.debug("calling SnapshotAdditionalArticle findByDataPk(id: {}, snapshotId: {})", id, snapshotId);
        // Returns a list, so callers must cope with zero or several rows for the pair.
        return jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[] { id, snapshotId }, new SnapshotAdvisoryContractParameterMapper());
    }

    @Override
    public Long insert(SnapshotAdvisoryContractParameter record) {
        LOGGER.debug("calling SnapshotAdvisoryContractParameter insert({})", record);
        // Only a null id triggers a sequence draw. An id set by the caller is inserted as given.
        if(record.getId() == null) {
            // The generated id is stored on the record itself, so the caller sees it after the
            // call returns.
            record.setId(findNextValidId());
        }
        // The values follow the column order in INSERT_SQL. For example, position seven,
        // getFixedVisitFee, fills FIXED_VISIT_FEE, and the last, getIncludeInSummary, fills
        // INCLUDE_IN_SUMMARY.
        Object[] objects = new Object[] {
                record.getId(), record.getSnapshotId(), record.getTravelCostDistance(),
                record.getDistance(), record.getTravelCostTime(), record.getTravelTime(),
                record.getFixedVisitFee(), record.getAdvisoryServiceVisit(), record.getAdvisoryServiceStartDate(), record.getAdvisoryServiceEndDate(),
                record.getIncludeInSummary()
        };
        // The row count from update is discarded.
        jdbcTemplate.update(INSERT_SQL, objects);
        // Returns the id that was written, either supplied or generated.
        return record.getId();
    }

    @Override
    public int update(SnapshotAdvisoryContractParameter record) {
        return 0;
    }

    @Override
    public List<SnapshotAdvisoryContractParameter> getAllRecords() {
        // Maps every row of the table, yielding an empty list when the table is empty.
        return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new SnapshotAdvisoryContractParameterMapper());
    }

    @Override
    public void deleteByCustomer(Long customerId) {
        // customerId fills the only placeholder and is matched against quotation_parent_site_id.
        jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
    }

    @Override
    public void deleteAllRecords() {
        // Uses execute because the statement has no parameters to bind.
        jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
    }
}
