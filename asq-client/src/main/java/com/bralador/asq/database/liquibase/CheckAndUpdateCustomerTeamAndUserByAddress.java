/*
 * Runs as a Liquibase custom task that gives customers with team -1 the user and team of their
 * linked address. execute stores the JDBC connection, and preparedCustomerByTeamEntities collects
 * the joined rows that have both address values. updateCustomerByTeamEntity then writes each row
 * that isUpdate accepts with its own UPDATE, keyed by customer id and installation id. A read
 * error is logged and ends the task quietly, while an error on one update is logged and the
 * remaining customers are still processed.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.CustomerByTeamEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.DatabaseException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckAndUpdateCustomerTeamAndUserByAddress implements CustomTaskChange {
	private static final Logger LOGGER = LoggerFactory.getLogger(CheckAndUpdateCustomerTeamAndUserByAddress.class);
	/**
	 * The LEFT JOIN keeps customers with no matching address. Rows whose address user or team is
	 * NULL, as for those customers, are skipped.
	 */
	private static final String SELECT_CUSTOMERS = "SELECT c.CUSTOMER_ID AS CUSTOMER_ID, c.INSTALLATION_ID AS CUSTOMER_INSTALLATION_ID, c.USER_ID AS CUSTOMER_USER_ID, c.TEAM_ID AS CUSTOMER_TEAM_ID, a.ADDRESS_ID AS ADDRESS_ID, a.USER_ID AS ADDRESS_USER_ID, a.TEAM_ID AS ADDRESS_TEAM_ID FROM LOCAL.ASQ_CUSTOMERS AS c LEFT JOIN LOCAL.ASQ_ADDRESSES AS a ON c.INSTALLATION_ID = a.INSTALLATION_ID AND c.ADDRESS_ID = a.ADDRESS_ID WHERE c.TEAM_ID = -1";
	/**
	 * Parameter order is user, team, customer id and installation id, matching the calls in
	 * updateCustomerByTeamEntity.
	 */
	private static final String UPDATE_CUSTOMER_BY_TEAM_ID_SQL = "UPDATE LOCAL.ASQ_CUSTOMERS SET USER_ID=?, TEAM_ID=? WHERE CUSTOMER_ID=? AND INSTALLATION_ID=?";

	private JdbcConnection connection;
	/**
	 * Holds only rows with a non-null address user and team. It is not cleared in this class, so a
	 * second execute on one instance keeps the earlier rows.
	 */
	private List<CustomerByTeamEntity> customerByTeamEntities = new ArrayList<>();

	@Override
	public void execute(Database database) throws CustomChangeException {
		LOGGER.info("CheckAndUpdateCustomerTeamAndUserByAddress.execute()");
		try {
			// The cast assumes a JDBC-backed connection. A ClassCastException is not among the
			// caught exceptions and would leave execute.
			this.connection = (JdbcConnection) database.getConnection();
			preparedCustomerByTeamEntities();
			customerByTeamEntities.stream().filter(this::isUpdate).forEach(this::updateCustomerByTeamEntity);
		} catch (SQLException | DatabaseException exception) {
			LOGGER.error(exception.getMessage(), exception);
		}
	}

	@Override
	public String getConfirmationMessage() {
		return "CheckAndUpdateCustomerTeamAndUserByAddress task executed successfully.";
	}

	@Override
	public void setUp() throws SetupException {
		// Empty
	}

	@Override
	public void setFileOpener(ResourceAccessor resourceAccessor) {
		// Empty
	}

	@Override
	public ValidationErrors validate(Database database) {
		return null;
	}
	
	private void preparedCustomerByTeamEntities() throws DatabaseException, SQLException {
		try (
				PreparedStatement preparedStmt = connection.prepareStatement(SELECT_CUSTOMERS); 
				ResultSet resultSet = preparedStmt.executeQuery();
		) {
			while (resultSet.next()) {
				// getObject is used because getLong turns SQL NULL into 0, which would look like a
				// real id.
				if (resultSet.getObject("ADDRESS_USER_ID") != null && resultSet.getObject("ADDRESS_TEAM_ID") != null) {
					customerByTeamEntities.add(createCustomerByTeamEntity(resultSet));
				}
			}
		} 
	}

	private CustomerByTeamEntity createCustomerByTeamEntity(ResultSet resultSet) throws SQLException {
		long customerId = resultSet.getLong("CUSTOMER_ID");
		String installationId = resultSet.getString("CUSTOMER_INSTALLATION_ID");
		// A NULL customer user reads as 0, so any non-zero address user makes isUpdate return
		// true.
		long customerUserId = resultSet.getLong("CUSTOMER_USER_ID");
		long customerTeamId = resultSet.getLong("CUSTOMER_TEAM_ID");
		long addressId = resultSet.getLong("ADDRESS_ID");
		long addressUserId = resultSet.getLong("ADDRESS_USER_ID");
		long addressTeamId = resultSet.getLong("ADDRESS_TEAM_ID");

		return new CustomerByTeamEntity(customerId, installationId, customerUserId, customerTeamId, addressId, addressUserId, addressTeamId);
	}
	
	/**
	 * The user or the team must differ from the address values. Example: customer user 2, team -1
	 * with address user 2, team 8 gives an update. Address user 2, team -1 gives no update.
	 */
	private boolean isUpdate(CustomerByTeamEntity customerByTeamEntity) {
		// The team check repeats the query's WHERE clause, so rows read here always pass it.
		// Unlike the barn tasks, one differing value is enough.
		return customerByTeamEntity.getCustomerTeamId() == -1 
				&& (customerByTeamEntity.getCustomerUserId() != customerByTeamEntity.getAddressUserId()
						|| customerByTeamEntity.getCustomerTeamId() != customerByTeamEntity.getAddressTeamId());
	}

	private void updateCustomerByTeamEntity(CustomerByTeamEntity customerByTeamEntity) {
		long customerId = customerByTeamEntity.getCustomerId();

		LOGGER.info("Update CUSTOMER_USER_ID, CUSTOMER_TEAM_ID for CUSTOMER_ID = {}", customerId);
		try (PreparedStatement updatedStmt = connection.prepareStatement(UPDATE_CUSTOMER_BY_TEAM_ID_SQL);) {

			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, customerByTeamEntity.getAddressUserId(), 1);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, customerByTeamEntity.getAddressTeamId(), 2);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, customerId, 3);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, customerByTeamEntity.getCustomerInstallationId(), 4);
			// The returned row count is not checked, so a missing customer gives no error.
			updatedStmt.executeUpdate();
		} catch (SQLException | DatabaseException exception) {
			LOGGER.error(exception.getMessage(), exception);
		}
	}
}
