/*
 * Stores and loads farm rows in asq_farms through a Spring JdbcTemplate, handing address and
 * contact rows to siteCommonDao and drawing farm ids from databaseDao's FARMS sequence. Inserting
 * takes a sequence id, stores the address first so the farm row can carry its id, stamps audit
 * fields, writes the row and then the contacts. Updating stamps audit fields, bumps the
 * modification number, updates the address, rewrites the row and then replaces the contacts. Reads
 * by customer join address and country data and fill contacts, while the other reads use the
 * simpler mapper on asq_farms alone.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.client.util.Utils;
import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.FarmDao;
import com.bralador.asq.database.dao.SiteCommonDao;
import com.bralador.asq.database.dao.jdbc.mappers.FarmMapper;
import com.bralador.asq.database.dao.jdbc.mappers.FarmSimpleMapper;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Farm;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("farmDao")
public class JdbcFarmDao implements FarmDao {
	
	private static final String SELECT_ALL_RECORDS_SQL =
		"SELECT * FROM asq_farms";
	
	private static final String DELETE_ALL_RECORDS_SQL =
		"DELETE FROM asq_farms";

	private static final String DELETE_BY_CUSTOMER_SQL =
		"DELETE FROM asq_farms f " +
		"WHERE f.farm_parent_customer_id = ?";

	/**
	 * The 17 placeholders bind in the order of the array built in insertFarmItself;
	 * farm_transfer_id is written here but left out of UPDATE_SQL, so after insert it changes only
	 * through updateTransferId.
	 */
	private static final String INSERT_SQL = "INSERT INTO asq_farms " +
			"(farm_id, farm_name, farm_main_phone, farm_mobile_phone, farm_notes, " +
			"personal_notes, farm_parent_customer_id, address_id, farm_created, farm_updated, " +
			"farm_created_by, farm_updated_by, farm_modification_num, farm_active, " +
			"site_latitude, site_longitude, farm_transfer_id) " +
			"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_farms WHERE farm_id = ?";

	/**
	 * farm_id is bound last, after the 15 SET values, matching the array in updateFarmItself.
	 */
	private static final String UPDATE_SQL = "UPDATE asq_farms SET " +
			"farm_name = ?, farm_main_phone = ?, farm_mobile_phone = ?, farm_notes = ?, " +
			"personal_notes = ?, farm_parent_customer_id = ?, address_id = ?, " +
			"farm_created = ?, farm_updated = ?, farm_created_by = ?, farm_updated_by = ?, " +
			"farm_modification_num = ?, farm_active = ?, site_latitude = ?, site_longitude = ? " +
			"WHERE farm_id = ?";

	private static final String UPDATE_TRANSFER_ID_SQL = "UPDATE asq_farms SET " +
			"farm_transfer_id = ? " +
			"WHERE farm_id = ?";
	
	@Autowired
	private SiteCommonDao siteCommonDao;

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public List<Farm> getCustomerFarms(Customer customer) {
		// A null customer yields an empty list without running any query.
		if (null == customer) {
			return new ArrayList<Farm>();
		}
		Long customerId = customer.getId();
		// Only active farms are returned, ordered by farm_id; the left joins keep farms that have
		// no address or whose address has no country.
		final String sql =
			"SELECT asq_farms.*, asq_addresses.*, countries.* " +
			"FROM ((asq_farms " +
			"LEFT JOIN asq_addresses ON asq_addresses.address_id = asq_farms.address_id) " +
			"LEFT JOIN countries ON countries.country_id = asq_addresses.address_country_id) " + 
			"WHERE asq_farms.farm_parent_customer_id = ? " +
			"AND asq_farms.farm_active = true " +
			"ORDER BY farm_id";
		List<Farm> farms = jdbcTemplate.query(sql, new Object[] { customerId }, new FarmMapper(customer));
		// fillContacts is called only when at least one farm was found.
		if (!farms.isEmpty()) {
			siteCommonDao.fillContacts(farms);
		}
		return farms;
	}

	@Override
	public Long insert(Farm farm) {
		// The id is taken before any row is written so the address and contacts written below can
		// refer to this farm.
		Long newFarmId = databaseDao.nextSequenceId(SequenceEnum.FARMS.getSequenceName());
		farm.setId(newFarmId);
		
		// The address is stored before the farm row because the next line reads the address id
		// into the farm's address_id column; a farm with a null address fails at that read.
		siteCommonDao.insertSiteAddress(farm, farm.getAddress());
		farm.setAddressId(farm.getAddress().getId());
		
		String username = Utils.getActiveUserUsername();
		// One clock reading feeds both created and updated, so a new farm starts with equal
		// timestamps.
		long currentTime = System.currentTimeMillis();
		farm.setCreated(new Timestamp(currentTime));
		farm.setCreatedBy(username);
		farm.setUpdated(new Timestamp(currentTime));
		farm.setUpdatedBy(username);
		// A new farm starts at modification number 0; each call to update adds one.
		farm.setModificationNum(0);
		
		insertFarmItself(farm);
		// Contacts are written after the farm row exists.
		siteCommonDao.insertContacts(farm);
		return newFarmId;
	}

	@Override
	public void insertFarmItself(Farm rec) {
		Object[] objects = {rec.getId(), rec.getFarmName(), rec.getFarmMainPhone(), rec.getFarmMobilePhone(),
				rec.getPublicNotes(), rec.getPersonalNotes(), rec.getCustomerId(), rec.getAddressId(),
				rec.getCreated(), rec.getUpdated(), rec.getCreatedBy(), rec.getUpdatedBy(), rec.getModificationNum(),
				rec.getActive(), rec.getSiteLatitude(), rec.getSiteLongitude(), rec.getTransferId()};
		jdbcTemplate.update(INSERT_SQL, objects);
	}

	@Override
	public int update(Farm rec) {
		// Only updated, updatedBy and the modification number are refreshed; created and createdBy
		// are written back with whatever the record already holds.
		rec.setUpdated(new Timestamp(System.currentTimeMillis()));
		rec.setUpdatedBy(Utils.getActiveUserUsername());
		// For example, a farm read with modification number 3 is saved with 4.
		rec.setModificationNum(rec.getModificationNum() + 1);
		// The address is updated before the farm row, using the record's current address object.
		siteCommonDao.updateSiteAddress(rec, rec.getAddress());
		return updateFarmWithContacts(rec);
	}

	@Override
	public void updateTransferId(Long transferId, Long id) {
		Object[] objects = {transferId, id};
		jdbcTemplate.update(UPDATE_TRANSFER_ID_SQL, objects);
	}

	@Override
	public int updateFarmItself(Farm rec) {
		// Returns the number of rows changed, which is 0 when no farm has the record's id.
		return jdbcTemplate.update(UPDATE_SQL, new Object[] {rec.getFarmName(), rec.getFarmMainPhone(), rec.getFarmMobilePhone(),
						rec.getPublicNotes(), rec.getPersonalNotes(), rec.getCustomerId(), rec.getAddressId(),
						rec.getCreated(), rec.getUpdated(), rec.getCreatedBy(), rec.getUpdatedBy(), rec.getModificationNum(),
						rec.getActive(), rec.getSiteLatitude(), rec.getSiteLongitude(), rec.getId()});
	}
	
	/**
	 * Contacts are replaced wholesale: all existing ones are deleted and the record's current ones
	 * inserted, while the returned count reflects only the farm row update.
	 */
	private int updateFarmWithContacts(Farm rec) {
		int updatedRecordCount = updateFarmItself(rec);
		siteCommonDao.deleteContacts(rec);
		siteCommonDao.insertContacts(rec);
		return updatedRecordCount;
	}

	@Override
	public List<Farm> getAllRecords() {
		// Returns every farm, active or not, mapped without address, country or contacts.
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new FarmSimpleMapper());
	}

	@Override
	public void deleteAllRecords() {
		// Removes all farm rows and reports no count.
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}
	
	@Override
	public Farm getFarm(Long farmId) {
		Farm record = null;
		try {
			// Any DataAccessException, including no matching row, leaves the result null.
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new Object[] { farmId }, new FarmSimpleMapper());
		} catch (DataAccessException e) {
			// no matching farm; null is returned
		}
		return record;
	}
	
	@Override
	public void deleteByCustomer(Long customerId) {
		// Deletes every farm of the customer, active or not.
		jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, new Object[] {customerId});
	}

	@Override
	public long findNextValidId() {
		// Draws from the same FARMS sequence as insert.
		return databaseDao.nextSequenceId(SequenceEnum.FARMS.getSequenceName());
	}
}
