/*
 * Stores and reads supplier company details attached to a user in the asq_user_suppliers table
 * through a Spring-injected JdbcTemplate. Rows are keyed by an id that the caller supplies and
 * grouped by user_id. Lookups by user return all of that user's supplier rows in id order, and
 * deletion by user removes them in one statement. UserSupplierMapper turns result rows into
 * UserSupplier objects.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.UserSupplierDao;
import com.bralador.asq.database.dao.jdbc.mappers.UserSupplierMapper;
import com.bralador.asq.database.entities.UserSupplier;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("userSupplierDao")
public class JdbcUserSupplierDao implements UserSupplierDao {

	private static final String INSERT_SQL = "INSERT INTO asq_user_suppliers (id, user_id, company_name, company_reg_number, address, main_phone, mobile_phone) VALUES (?, ?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "UPDATE asq_user_suppliers SET user_id = ?, company_name = ?, company_reg_number = ?, address = ?, main_phone = ?, mobile_phone = ? WHERE id = ?";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_user_suppliers WHERE id = ?";
	private static final String SELECT_BY_USER_ID_SQL = "SELECT * FROM asq_user_suppliers WHERE user_id = ? ORDER BY id";
	private static final String DELETE_BY_USER_ID_SQL = "DELETE FROM asq_user_suppliers WHERE user_id = ?";

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * The id is bound from the record and not generated, so it must be set before the call. The
	 * return value is that same id, read back from the record rather than from the database.
	 */
	@Override
	public Long insert(UserSupplier record) {
		jdbcTemplate.update(
				INSERT_SQL,
				new Object[] { record.getId(), record.getUserId(), record.getCompanyName(),
						record.getCompanyRegNumber(), record.getAddress(), record.getMainPhone(),
						record.getMobilePhone() });

		return record.getId().longValue();
	}

	/**
	 * Parameters follow the SET order with the id last for the WHERE clause. Returns the number of
	 * affected rows, which is 0 when no row has that id.
	 */
	@Override
	public int update(UserSupplier record) {
		return jdbcTemplate.update(
				UPDATE_SQL,
				new Object[] { record.getUserId(), record.getCompanyName(), record.getCompanyRegNumber(),
						record.getAddress(), record.getMainPhone(), record.getMobilePhone(), record.getId() });
	}

	@Override
	public List<UserSupplier> getAllRecords() {
		throw new UnsupportedOperationException("Not supported here.");
	}

	/**
	 * Returns null whenever the query throws a DataAccessException. That covers no matching row as
	 * well as a failed query, so a null result can mean either.
	 */
	@Override
	public UserSupplier findById(Long id) {
		UserSupplier record;
		try {
			record = jdbcTemplate.queryForObject(SELECT_BY_ID_SQL, new UserSupplierMapper(), new Object[] { id });
		} catch (DataAccessException exception) {
			record = null;
		}

		return record;
	}

	/**
	 * Returns an empty list, not null, when the user has no supplier rows.
	 */
	@Override
	public List<UserSupplier> findByUserId(Integer userId) {
		return jdbcTemplate.query(SELECT_BY_USER_ID_SQL, new UserSupplierMapper(), new Object[] { userId });
	}

	@Override
	public void deleteByUserId(Integer userId) {
		jdbcTemplate.update(DELETE_BY_USER_ID_SQL, new Object[] { userId });
	}
}
