/*
 * Stores and reads dosage rows that belong to quotations, using a Spring JdbcTemplate and
 * DosageSimpleMapper. Each dosage links to its quotation through dosage_parent_quotation_id. Its
 * id comes from the record itself. findNextValidId draws the next value of the dosages sequence
 * through DatabaseDao. Deletion works either on the whole table or on the dosages of quotations
 * belonging to one parent site.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.DatabaseDao;
import com.bralador.asq.database.dao.DosageDao;
import com.bralador.asq.database.dao.jdbc.mappers.DosageSimpleMapper;
import com.bralador.asq.database.entities.Dosage;
import com.bralador.asq.database.enumeration.SequenceEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("dosageDao")
public class JdbcDosageDao implements DosageDao {
	// @formatter:off
	private static final String SELECT_ALL_RECORDS_SQL = "SELECT * FROM asq_dosages";
	private static final String DELETE_ALL_RECORDS_SQL =
			"DELETE FROM asq_dosages";
	/**
	 * Matches dosages through their parent quotation: only quotations whose
	 * quotation_parent_site_id equals the parameter are included.
	 */
	private static final String DELETE_BY_CUSTOMER_SQL = "DELETE FROM asq_dosages d" +
			" WHERE d.dosage_parent_quotation_id IN" +
				" (SELECT q.quotation_id FROM asq_quotations q" +
				" WHERE q.quotation_parent_site_id = ?)";
	/**
	 * Fourteen columns and fourteen placeholders. The values array in insert must follow this
	 * exact order, ending with subsystem_id and asset_ordnum.
	 */
	private static final String INSERT_SQL = "INSERT INTO asq_dosages (dosage_id, dosage_parent_quotation_id, dosage_cleaning_number, dosage_day_number, dosage_alkaline, dosage_acid, dosage_sanitizer, dosage_alkaline_checked, dosage_acid_checked, dosage_sanitizer_checked, dosage_second_alkaline, dosage_second_alkaline_checked,subsystem_id, asset_ordnum)" +
											 " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String SELECT_BY_ID_SQL = "SELECT * FROM asq_dosages" +
												   " WHERE dosage_parent_quotation_id = ?";
	// @formatter:on

	@Autowired
	private JdbcTemplate jdbcTemplate;
	/**
	 * Used only to draw ids from a database sequence in findNextValidId.
	 */
	@Autowired
	private DatabaseDao databaseDao;

	@Override
	public List<Dosage> getAllRecords() {
		return jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new DosageSimpleMapper());
	}

	@Override
	public void deleteAllRecords() {
		jdbcTemplate.execute(DELETE_ALL_RECORDS_SQL);
	}

	@Override
	public Long insert(Dosage record) {
		Object[] objects = new Object[] { record.getId(), record.getDosageParentQuotationId(), record.getCleaningNumber(), record.getDayNumber(), record.getAlkalineDosage(), record.getAcidDosage(),
				record.getSanitizerDosage(), record.getAlkalineChecked(), record.getAcidChecked(), record.getSanitizerChecked(), record.getSecondAlkalineDosage(), record.getSecondAlkalineChecked(),
				record.getSubsystemId(), record.getAssetOrdnum() };
		jdbcTemplate.update(INSERT_SQL, objects);
		// Returns the id supplied by the record; insert does not assign one itself.
		return record.getId();
	}

	@Override
	public List<Dosage> getQuotationDosages(Long quotationId) {
		// Despite the constant's name, this filters on the parent quotation id, so it returns
		// every dosage of that quotation.
		return jdbcTemplate.query(SELECT_BY_ID_SQL, new Object[] { quotationId }, new DosageSimpleMapper());
	}

	@Override
	public void deleteByCustomer(Long customerId) {
		jdbcTemplate.update(DELETE_BY_CUSTOMER_SQL, customerId);
	}

	@Override
	public long findNextValidId() {
		// The sequence name comes from SequenceEnum.DOSAGES, so each call advances that sequence.
		return databaseDao.nextSequenceId(SequenceEnum.DOSAGES.getSequenceName());
	}

}
