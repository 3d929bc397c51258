/*
 * Keeps contacts in asq_contacts, where a contact is identified by the pair address_id and
 * contact_ordnum, so one address can hold several numbered contacts. getContacts returns every
 * contact at an address. getContact returns null when the pair matches no row, matches several
 * rows, or the query fails. updateAddressId moves all contacts of one address to another.
 * deleteByCustomer removes the contacts reached through a customer's own address, its farms'
 * addresses and its barns' addresses.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.ContactDao;
import com.bralador.asq.database.dao.jdbc.mappers.ContactSimpleMapper;
import com.bralador.asq.database.entities.Contact;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("contactDao")
public class JdbcContactDao implements ContactDao {

	// @formatter:off
	private static final String SELECT_ALL_RECORDS_SQL =    	"SELECT * FROM asq_contacts";
	private static final String DELETE_ALL_RECORDS_SQL =    	"DELETE FROM asq_contacts";
	/**
	 * Barns are reached in two steps: from the customer to its farms through
	 * farm_parent_customer_id, then from those farms to their barns through barn_parent_farm_id.
	 */
	private static final String DELETE_BY_BARNS_SQL = 			"DELETE FROM asq_contacts c WHERE c.address_id IN (SELECT b.address_id FROM asq_barns b WHERE b.barn_parent_farm_id IN (SELECT f.farm_id FROM asq_farms f WHERE f.farm_parent_customer_id = ?))";
	private static final String DELETE_BY_FARMS_SQL =  			"DELETE FROM asq_contacts c WHERE c.address_id IN (SELECT f.address_id FROM asq_farms f WHERE f.farm_parent_customer_id = ?)";
	private static final String DELETE_BY_CUSTOMER_SQL = 		"DELETE FROM asq_contacts c WHERE c.address_id IN (SELECT cu.address_id FROM asq_customers cu WHERE cu.customer_id = ?)";
	private static final String INSERT_SQL =                	"INSERT INTO asq_contacts (contact_ordnum, contact_first_name, contact_last_name, contact_main_phone, contact_mobile_phone, contact_comments, contact_email, contact_role_id, address_id, contact_active) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Matches on address_id alone, so it returns every contact stored at that address.
	 */
	private static final String SELECT_BY_ID_SQL =          	"SELECT * FROM asq_contacts WHERE address_id = ?";
	private static final String SELECT_BY_KEY_SQL = 			"SELECT * FROM asq_contacts WHERE address_id = ? AND contact_ordnum = ?";
	private static final String UPDATE_SQL =                	"UPDATE asq_contacts SET contact_first_name = ?, contact_last_name = ?, contact_main_phone = ?, contact_mobile_phone = ?, contact_comments = ?, contact_email = ?, contact_role_id = ?, contact_active = ? WHERE address_id = ? AND contact_ordnum = ?";
	private static final String UPDATE_ADDRESS_ID_SQL =    		"UPDATE asq_contacts SET address_id = ? WHERE address_id = ?";
	//@formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public List<Contact> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new ContactSimpleMapper());
	}

	@Override
	public void deleteAllRecords() {
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}

	@Override
	public Long insert(Contact record) {
		// The array order must match INSERT_SQL, with the ordinal first and address_id second to
		// last. The ordinal comes from the caller, since nothing here computes the next free
		// number.
		Object[] objects = { record.getContactOrdnum(), record.getContactFirstName(), record.getContactLastName(), record.getContactMainPhone(), record.getContactMobilePhone(),
				record.getContactComments(), record.getContactEmail(), record.getContactRoleId(), record.getAddressId(), record.isContactActive() };
		jdbcTemplate.update(INSERT_SQL, objects);
		// Returns 1 regardless of the outcome, so the value is not a key.
		return 1L;
	}

	@Override
	public List<Contact> getContacts(Long addressId) {
		return jdbcTemplate.query(SELECT_BY_ID_SQL, new ContactSimpleMapper(), addressId);
	}

	@Override
	public Contact getContact(Long addressId, Integer contactNum) {
		Contact record = null;
		try {
			// On no match, several matches or a failed query, the exception is logged at debug
			// level and record stays null.
			record = jdbcTemplate.queryForObject(SELECT_BY_KEY_SQL, new ContactSimpleMapper(), addressId, contactNum);
		} catch (DataAccessException e) {
			log.debug("Failed to fetch Contact with ADDRESS_ID: {}, CONTACT_NUM: {}", addressId, contactNum, e);
		}
		return record;
	}


	@Override
	public int update(Contact record) {
		// The two key fields come last to match the WHERE clause, so this method cannot change a
		// contact's address or ordinal. The result is the number of rows changed.
		Object[] objects = { record.getContactFirstName(), record.getContactLastName(),
				record.getContactMainPhone(), record.getContactMobilePhone(), record.getContactComments(),
				record.getContactEmail(), record.getContactRoleId(), record.isContactActive(),
				record.getAddressId(), record.getContactOrdnum() };
		return (jdbcTemplate.update(UPDATE_SQL, objects));
	}

	@Override
	public void updateAddressId(Long oldId, Long newId) {
		// newId comes first because the SET clause precedes the WHERE clause. With oldId 10 and
		// newId 20, every contact at address 10 moves to address 20.
		Object[] objects = { newId, oldId };
		jdbcTemplate.update(UPDATE_ADDRESS_ID_SQL, objects);
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		// Delete contacts for customer's barns
		jdbcTemplate.update(DELETE_BY_BARNS_SQL, customerId);

		// Delete contacts for customer's farms
		jdbcTemplate.update(DELETE_BY_FARMS_SQL, customerId);

		// Delete contacts for customer
		jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);


	}
}
