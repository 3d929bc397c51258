/*
 * Stores and reads discount and interest rows of quotations through a Spring JdbcTemplate. Rows
 * are written one at a time from a DiscountInterest, read back as lists through
 * DiscountInterestSimpleMapper, either all rows or those of one quotation, and removed either all
 * at once or for a group of quotations.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DiscountInterestDao;
import com.bralador.asq.database.dao.jdbc.mappers.DiscountInterestSimpleMapper;
import com.bralador.asq.database.entities.DiscountInterest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("discountInterestDao")
public class JdbcDiscountInterestDao implements DiscountInterestDao {
	// @formatter:off
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_quotation_discounts_interests";
	/**
	 * Removes rows whose quotation has quotation_parent_site_id equal to the given value; the
	 * subquery maps that site id to quotation ids.
	 */
	private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_quotation_discounts_interests qdi" +
			" WHERE qdi.quotation_id IN" +
				" (SELECT q.quotation_id FROM asq_quotations q" +
				" WHERE q.quotation_parent_site_id = ?)";
	/**
	 * The column order here must match the order of the values array built in insert.
	 */
	private static final String INSERT_SQL = "INSERT INTO asq_quotation_discounts_interests (quotation_id, discount_interest_type, show_discount, discount, interest, dealer_flag, fixed_discount)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?)";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_quotation_discounts_interests" + " WHERE quotation_id = ?";
	private static final String DELETE_ALL_RECORDS_SQL = "DELETE FROM asq_quotation_discounts_interests";
	// @formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public Long insert(DiscountInterest record) {
		Object[] objects = new Object[] { record.getQuotationId(), record.getDiscountInterestType(), record.isShowDiscount(), record.getDiscount(), record.getInterest(), record.getDealerFlag(),
				record.getFixedDiscount() };
		jdbcTemplate.update(INSERT_SQL, objects);
		// Returns the quotation id taken from the record; no generated key is read back, and
		// several rows may share one quotation id.
		return record.getQuotationId();
	}

	@Override
	public List<DiscountInterest> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DiscountInterestSimpleMapper());
	}

	@Override
	public List<DiscountInterest> getDiscounts(Long quotationId) {
		// Each quotation can have several rows, so this returns a list, empty when none match.
		return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[] { quotationId }, new DiscountInterestSimpleMapper());
	}

	@Override
	public void deleteAllRecords() {
		// Runs without parameters and clears every row of the table.
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
	}

}
