/*
 * Runs as a Liquibase custom task that gives barns with team -1 the user and team of their linked
 * address. execute first stores the JDBC connection, which the helper methods need.
 * preparedBarnByTeamEntities then loads each joined row that has both address values into
 * barnByTeamEntities, and updateBarnByTeamEntity writes each row accepted by isUpdate with its own
 * UPDATE. SQL and database errors are logged and not rethrown, so the task returns normally even
 * when a read or write fails.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.BarnByTeamAddressEntity;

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

public class CheckAndUpdateBarnTeamAndUserByAddress implements CustomTaskChange {
	private static final Logger LOGGER = LoggerFactory.getLogger(CheckAndUpdateBarnTeamAndUserByAddress.class);
	/**
	 * The LEFT JOIN keeps barns that have no matching address. Rows whose address user or team is
	 * NULL, as for those barns, are skipped when the result is read.
	 */
	private static final String SELECT_BARNS = "SELECT b.BARN_ID AS BARN_ID, b.INSTALLATION_ID AS BARN_INSTALLATION_ID, b.USER_ID AS BARN_USER_ID, b.TEAM_ID AS BARN_TEAM_ID, a.ADDRESS_ID AS ADDRESS_ID, a.USER_ID AS ADDRESS_USER_ID, a.TEAM_ID AS ADDRESS_TEAM_ID FROM LOCAL.ASQ_BARNS AS b LEFT JOIN LOCAL.ASQ_ADDRESSES AS a ON b.INSTALLATION_ID = a.INSTALLATION_ID AND b.ADDRESS_ID = a.ADDRESS_ID WHERE b.TEAM_ID = -1";
	/**
	 * Parameters are user, team, barn id and installation id, in that order; the barn is matched
	 * by the same id pair the join uses.
	 */
	private static final String UPDATE_BARN_BY_TEAM_ID_SQL = "UPDATE LOCAL.ASQ_BARNS SET USER_ID=?, TEAM_ID=? WHERE BARN_ID=? AND INSTALLATION_ID=?";

	private JdbcConnection connection;
	/**
	 * Filled by preparedBarnByTeamEntities and not cleared in this class, so a second execute on
	 * one instance would also hold the first read's rows.
	 */
	private List<BarnByTeamAddressEntity> barnByTeamEntities = new ArrayList<>();

	@Override
	public void execute(Database database) throws CustomChangeException {
		LOGGER.info("CheckAndUpdateBarnTeamAndUserByAddress.execute()");
		try {
			this.connection = (JdbcConnection) database.getConnection();
			preparedBarnByTeamEntities();
			// Each barn is updated separately, and a failing update is logged inside
			// updateBarnByTeamEntity, so the remaining barns are still processed.
			barnByTeamEntities.stream().filter(this::isUpdate).forEach(this::updateBarnByTeamEntity);
		} catch (SQLException | DatabaseException exception) {
			LOGGER.error(exception.getMessage(), exception);
		}
	}

	@Override
	public String getConfirmationMessage() {
		return "CheckAndUpdateBarnTeamAndUserByAddress task executed successfully.";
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

	private void preparedBarnByTeamEntities() throws DatabaseException, SQLException {
		try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_BARNS); ResultSet resultSet = preparedStmt.executeQuery();) {
			while (resultSet.next()) {
				// getObject is checked because getLong returns 0 for SQL NULL, which could not be
				// told apart from a real id of 0.
				if (resultSet.getObject("ADDRESS_USER_ID") != null && resultSet.getObject("ADDRESS_TEAM_ID") != null) {
					barnByTeamEntities.add(createCustomerByTeamEntity(resultSet));
				}
			}
		}
	}

	private BarnByTeamAddressEntity createCustomerByTeamEntity(ResultSet resultSet) throws SQLException {
		long barnId = resultSet.getLong("BARN_ID");
		String installationId = resultSet.getString("BARN_INSTALLATION_ID");
		// A NULL barn user reads as 0 here, which then differs from any non-zero address user in
		// isUpdate.
		long barnUserId = resultSet.getLong("BARN_USER_ID");
		long barnTeamId = resultSet.getLong("BARN_TEAM_ID");
		long addressId = resultSet.getLong("ADDRESS_ID");
		long addressUserId = resultSet.getLong("ADDRESS_USER_ID");
		long addressTeamId = resultSet.getLong("ADDRESS_TEAM_ID");

		return new BarnByTeamAddressEntity(barnId, installationId, barnUserId, barnTeamId, addressId, addressUserId, addressTeamId);
	}

	/**
	 * Both the user and the team must differ. Example: barn user 5, team -1 with address user 6,
	 * team 8 is updated; with address user 5, team 8 it is not, and an address team of -1 also
	 * blocks the update because it equals the barn team.
	 */
	private boolean isUpdate(BarnByTeamAddressEntity barnByTeamEntity) {
		return barnByTeamEntity.getBarnTeamId() == -1 && (barnByTeamEntity.getBarnUserId() != barnByTeamEntity.getAddressUserId()
				&& barnByTeamEntity.getBarnTeamId() != barnByTeamEntity.getAddressTeamId());
	}

	private void updateBarnByTeamEntity(BarnByTeamAddressEntity barnByTeamEntity) {
		long barnId = barnByTeamEntity.getBarnId();

		LOGGER.info("Update BARN_USER_ID, BARN_TEAM_ID for BARN_ID = {}", barnId);
		try (PreparedStatement updatedStmt = connection.prepareStatement(UPDATE_BARN_BY_TEAM_ID_SQL);) {

			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnByTeamEntity.getAddressUserId(), 1);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnByTeamEntity.getAddressTeamId(), 2);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnId, 3);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnByTeamEntity.getBarnInstallationId(), 4);
			// The update count is not checked, so a barn removed since the read produces no error.
			updatedStmt.executeUpdate();
		} catch (SQLException | DatabaseException exception) {
			LOGGER.error(exception.getMessage(), exception);
		}
	}
}
