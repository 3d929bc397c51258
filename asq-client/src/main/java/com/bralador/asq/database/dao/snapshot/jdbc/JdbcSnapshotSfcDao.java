/*
 * Reads, inserts and deletes rows of asq_snapshot_sfcs through Spring's JdbcTemplate, turning each
 * result row into a SnapshotSfc with SnapshotSfcMapper. When a record has no id yet, insert takes
 * one from a database sequence via DatabaseDao. Lookups go by row id, by snapshot_id, or by
 * snapshot_id, sfc_id, group_id and asset_ordnum together. Deletes go by the customer site that
 * owns the snapshots, or clear the whole table.
 */
package com.bralador.asq.database.dao.snapshot.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.snapshot.SnapshotSfcDao;
import com.bralador.asq.database.dao.snapshot.jdbc.mappers.SnapshotSfcMapper;
import com.bralador.asq.database.entities.snapshot.SnapshotSfc;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("snapshotSfcDao")
public class JdbcSnapshotSfcDao implements SnapshotSfcDao {

    /**
     * The column order here fixes the order of the values insert binds, so a new column needs a
     * name, a placeholder and an array entry at the same position.
     */
    public static final String INSERT_SQL
	= "INSERT INTO asq_snapshot_sfcs " 
	+ "(id, snapshot_id, sfc_id, group_id, requested_service_interval, frequency_unit_id, requested_one_time, requested_max_interval, asset_ordnum) "
	+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcSnapshotSfcDao.class);

    private static final String SELECT_BY_ID_SQL =
            "SELECT * FROM asq_snapshot_sfcs WHERE id = ?";

    private static final String SELECT_BY_SNAPSHOT_ID_SQL =
            "SELECT * FROM asq_snapshot_sfcs WHERE snapshot_id = ?";

    private static final String SELECT_BY_PK_SQL =
    	    "SELECT * FROM asq_snapshot_sfcs WHERE snapshot_id = ? AND sfc_id = ? "
    	    + "AND group_id = ? AND asset_ordnum = ?";

    /**
     * Walks from site to quotations to snapshots: with a site id of 7, the query finds the
     * quotations whose quotation_parent_site_id is 7, then their snapshots, then deletes the rows
     * here whose snapshot_id is one of those.
     */
    private static final String DELETE_BY_CUSTOMER_SQL
    	= "DELETE FROM asq_snapshot_sfcs ss "
    	+ "WHERE ss.snapshot_id IN "
    	+ "(SELECT s.id FROM asq_snapshots s WHERE s.quotation_id "
    	+ "IN (SELECT q.quotation_id FROM asq_quotations q WHERE q.quotation_parent_site_id = ?))";

    private static final String DELETE_ALL_RECORDS_SQL
	= "DELETE FROM asq_snapshot_sfcs";
    
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Autowired
    private DatabaseDao databaseDao;

	@Override
	public long findNextValidId() {		
		return databaseDao.nextSequenceId(SequenceEnum.SNAPSHOT_SFC.getSequenceName());
	}

	@Override
	public SnapshotSfc findById(Long id) {
		LOGGER.debug("calling SnapshotSfc findById({})", id);
		// queryForObject expects exactly one row: no match throws EmptyResultDataAccessException,
		// so callers get an exception rather than null.
		return jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] {id}, new SnapshotSfcMapper());
	}
	
	@Override
	public List<SnapshotSfc> findByDataId(Long id) {
		LOGGER.debug("calling SnapshotSfc findById(id: {})", id);
		// The id is matched against snapshot_id, not the row id, so this returns every row of one
		// snapshot, or an empty list.
		return jdbcTemplate.query(SELECT_BY_SNAPSHOT_ID_SQL, new Object[] {id}, new SnapshotSfcMapper());
	}
	
	@Override
	public List<SnapshotSfc> findByDataPk(Long snapshotId, Long sfcId,
			Long groupId, Integer assetOrdnum) {
		LOGGER.debug("calling SnapshotSfc findByDataPk(snapshotId: {}, sfcId: {}, groupId: {}, assetOrdnum: {})", snapshotId, sfcId, groupId, assetOrdnum);
		// Values bind in WHERE-clause order; a null for any of them compares as = NULL, which
		// matches no rows.
		return jdbcTemplate.query(SELECT_BY_PK_SQL, new Object[] {snapshotId, sfcId, groupId, assetOrdnum}, new SnapshotSfcMapper());
	}

	@Override
	public Long insert(SnapshotSfc record) {
		LOGGER.debug("calling SnapshotSfc insert({})", record);
        // The generated id is written back into the caller's record as well as returned.
        if (record.getId() == null) {
            record.setId(findNextValidId());
        }
        Object[] objects = new Object[] {
        	    record.getId(),
        	    record.getSnapshotId(),
        	    record.getSfcId(),
        	    record.getGroupId(),
        	    record.getRequestedServiceInterval(),
        	    record.getFrequencyUnitId(),
        	    record.isRequestedOneTime(),
        	    record.getRequestedMaxInterval(),
        	    record.getAssetOrdnum()        	   
        };
        jdbcTemplate.update(INSERT_SQL, objects);    
        return record.getId();
	}

	@Override
	public List<SnapshotSfc> getAllRecords() {
		return null;
	}

	@Override
	public int update(SnapshotSfc e) {
		return 0;
	}

	@Override
	public void deleteByCustomer(Long siteId) {
	    jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, siteId);
	}

	@Override
	public void deleteAllRecords() {
	    jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}
}
