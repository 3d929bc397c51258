/*
 * Runs as a Liquibase custom task that gives barns with team -1 the user and team of their parent
 * farm, joined through BARN_PARENT_FARM_ID. execute stores the JDBC connection, then
 * preparedBarnByFarmTeamEntities fills barnByFarmTeamEntities with rows that have both farm
 * values. The rows are logged, and each row accepted by isUpdate is written by
 * updateBarnByTeamFarmEntity. SQL and database errors are logged and not rethrown, and a failing
 * single update does not stop the others.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.BarnByTeamFarmEntity;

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

public class CheckAndUpdateBarnTeamAndUserByFarm implements CustomTaskChange {
	private static final Logger LOGGER = LoggerFactory.getLogger(CheckAndUpdateBarnTeamAndUserByFarm.class);
	/**
	 * Barns without a matching farm stay in the result. Rows whose farm user or team is NULL, as for
	 * those barns, are skipped when the result is read.
	 */
	private static final String SELECT_BARNS = "SELECT b.BARN_ID AS BARN_ID, b.INSTALLATION_ID AS BARN_INSTALLATION_ID, b.USER_ID AS BARN_USER_ID, b.TEAM_ID AS BARN_TEAM_ID, f.FARM_ID AS FARM_ID, f.USER_ID AS FARM_USER_ID, f.TEAM_ID AS FARM_TEAM_ID FROM LOCAL.ASQ_BARNS AS b LEFT JOIN LOCAL.ASQ_FARMS AS f ON f.INSTALLATION_ID = b.INSTALLATION_ID AND f.FARM_ID = b.BARN_PARENT_FARM_ID WHERE b.TEAM_ID = -1";
	/**
	 * Writes the same columns as the address-based barn task. Both reads select only TEAM_ID = -1,
	 * so a barn given a team other than -1 by one task is not picked up by the other.
	 */
	private static final String UPDATE_BARN_BY_TEAM_ID_SQL = "UPDATE LOCAL.ASQ_BARNS SET USER_ID=?, TEAM_ID=? WHERE BARN_ID=? AND INSTALLATION_ID=?";

	private JdbcConnection connection;
	/**
	 * Filled by preparedBarnByFarmTeamEntities and not cleared in this class, so repeated execute
	 * calls on one instance accumulate rows.
	 */
	private List<BarnByTeamFarmEntity> barnByFarmTeamEntities = new ArrayList<>();

	@Override
	public void execute(Database database) throws CustomChangeException {
		LOGGER.info("CheckAndUpdateBarnTeamAndUserByFarm.execute()");
		try {
			this.connection = (JdbcConnection) database.getConnection();
			preparedBarnByFarmTeamEntities();
			// These warn-level lines run on every execution and print the row count and each
			// entity's toString before any update is made.
			LOGGER.warn("++++++++++++++++++++");
			LOGGER.warn("barnByFarmTeamEntities size: " + barnByFarmTeamEntities.size());
			LOGGER.warn("++++++++++++++++++++");
			barnByFarmTeamEntities.forEach(barn -> LOGGER.warn(barn.toString()));
			LOGGER.warn("++++++++++++++++++++");
			barnByFarmTeamEntities.stream().filter(this::isUpdate).forEach(this::updateBarnByTeamFarmEntity);
		} catch (SQLException | DatabaseException exception) {
			LOGGER.error(exception.getMessage(), exception);
		}
	}

	@Override
	public String getConfirmationMessage() {
		return "CheckAndUpdateBarnTeamAndUserByFarm task executed successfully.";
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

	private void preparedBarnByFarmTeamEntities() throws DatabaseException, SQLException {
		try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_BARNS); ResultSet resultSet = preparedStmt.executeQuery();) {
			while (resultSet.next()) {
				if (resultSet.getObject("FARM_USER_ID") != null && resultSet.getObject("FARM_TEAM_ID") != null) {
					barnByFarmTeamEntities.add(createCustomerByTeamEntity(resultSet));
				}
			}
		}
	}

	/**
	 * Only rows with a farm user and team get here, so getLong reads real values.
	 */
	private BarnByTeamFarmEntity createCustomerByTeamEntity(ResultSet resultSet) throws SQLException {
		long barnId = resultSet.getLong("BARN_ID");
		String installationId = resultSet.getString("BARN_INSTALLATION_ID");
		// A NULL barn user reads as 0, which differs from any non-zero farm user in isUpdate.
		long barnUserId = resultSet.getLong("BARN_USER_ID");
		long barnTeamId = resultSet.getLong("BARN_TEAM_ID");
		long farmId = resultSet.getLong("FARM_ID");
		long farmUserId = resultSet.getLong("FARM_USER_ID");
		long farmTeamId = resultSet.getLong("FARM_TEAM_ID");

		return new BarnByTeamFarmEntity(barnId, installationId, barnUserId, barnTeamId, farmId, farmUserId, farmTeamId);
	}

	/**
	 * Requires both the user and the team to differ. Example: barn user 3, team -1 with farm user
	 * 4, team 9 is updated; farm user 3, team 9 is not, nor is a farm team of -1.
	 */
	private boolean isUpdate(BarnByTeamFarmEntity barnByTeamFarmEntity) {
		return barnByTeamFarmEntity.getBarnTeamId() == -1 && (barnByTeamFarmEntity.getBarnUserId() != barnByTeamFarmEntity.getFarmUserId()
				&& barnByTeamFarmEntity.getBarnTeamId() != barnByTeamFarmEntity.getFarmTeamId());
	}

	private void updateBarnByTeamFarmEntity(BarnByTeamFarmEntity barnByTeamEntity) {
		long barnId = barnByTeamEntity.getBarnId();

		LOGGER.info("Update BARN_USER_ID, BARN_TEAM_ID for BARN_ID = {}", barnId);
		try (PreparedStatement updatedStmt = connection.prepareStatement(UPDATE_BARN_BY_TEAM_ID_SQL);) {

			// Positions follow UPDATE_BARN_BY_TEAM_ID_SQL: farm user, farm team, then the barn id
			// and installation id that select the row.
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnByTeamEntity.getFarmUserId(), 1);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnByTeamEntity.getFarmTeamId(), 2);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnId, 3);
			DatabaseHelper.addParameterToPreparedStatement(updatedStmt, barnByTeamEntity.getBarnInstallationId(), 4);
			updatedStmt.executeUpdate();
		} catch (SQLException | DatabaseException exception) {
			LOGGER.error(exception.getMessage(), exception);
		}
	}
}
