/*
 * Keeps the application's installation record in asq_installation. It inserts the record, rewrites
 * it and reads it back, and treats an empty table as a new installation that is not yet activated.
 */
package com.bralador.asq.database.dao.jdbc;

import com.bralador.asq.database.dao.InstallationDao;
import com.bralador.asq.database.dao.jdbc.mappers.InstallationMapper;
import com.bralador.asq.database.entities.Installation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implementation of the Installation DAO.
 */
@Repository
public class JdbcInstallationDao implements InstallationDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcInstallationDao.class);

	// SQL
	private static final String INSERT_SQL = "insert into asq_installation (installation_id, activated, activation_code) values (?, ?, ?)";
	private static final String UPDATE_SQL = "update asq_installation set installation_id = ?, activated = ?, activation_code = ?";
	private static final String SELECT_ALL_RECORDS_SQL = "select * from asq_installation";

	// Spring template for queries
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public void insert(Installation record) {
		// This is logged before the statement runs, so the message appears even if the insert
		// fails.
		LOGGER.debug("Installation inserted");

		final Object[] objects = { record.getInstallationId(), record.getActivated(), record.getActivationCode() };
		jdbcTemplate.update(INSERT_SQL, objects);
	}

	@Override
	public int update(Installation record) {
		LOGGER.debug("Installation updated");

		// Values follow the SET column order: installation id, activated flag, then activation
		// code.
		final Object[] objects = { record.getInstallationId(), record.getActivated(), record.getActivationCode() };

		return jdbcTemplate.update(UPDATE_SQL, objects);
	}

	@Override
	public Installation getInstallation() {
		List<Installation> records = jdbcTemplate.query(SELECT_ALL_RECORDS_SQL, new InstallationMapper());

		// An empty table yields a fresh Installation with activated set to false, not null, so
		// callers always get an object. That object is not saved here.
		if (records.isEmpty()) {
			// if there is no data in the database
			LOGGER.debug("New installation of Local Application!!!");

			Installation installation = new Installation();
			installation.setActivated(false);

			return installation;
		}

		// The query has no ORDER BY, so when several rows exist, the one returned is whichever the
		// database lists first.
		LOGGER.debug("List of installations obtained. {} record(s) found", records.size());

		// we get only first occurrence
		return records.get(0);
	}

}
