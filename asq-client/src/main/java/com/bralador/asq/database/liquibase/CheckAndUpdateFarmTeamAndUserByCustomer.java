/*
 * Finds farms whose TEAM_ID is -1, joins each to its parent customer through
 * FARM_PARENT_CUSTOMER_ID in the same installation, and moves the farm to that customer's user and
 * team. execute first stores the shared connection. preparedBarnByTeamEntities then loads every
 * candidate into farmByTeamEntities. After that, isUpdate picks the rows to change and
 * updateFarmByTeamEntity writes each one with its own statement. Errors in the load end the run
 * with a log entry. Errors in one update are logged, and the remaining farms are still processed.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.FarmByTeamCustomerEntity;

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

public class CheckAndUpdateFarmTeamAndUserByCustomer implements CustomTaskChange {

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckAndUpdateFarmTeamAndUserByCustomer.class);
    /**
     * The LEFT JOIN returns team -1 farms even when their parent customer id matches no customer
     * row in that installation. Such rows carry NULL customer columns. The aliases keep the farm
     * and customer user and team columns apart.
     */
    private static final String SELECT_FARMS = "SELECT f.FARM_ID AS FARM_ID, " +
            "f.INSTALLATION_ID AS FARM_INSTALLATION_ID, f.USER_ID AS FARM_USER_ID, f.TEAM_ID AS FARM_TEAM_ID, " +
            "c.CUSTOMER_ID AS CUSTOMER_ID, c.USER_ID AS CUSTOMER_USER_ID, c.TEAM_ID AS CUSTOMER_TEAM_ID " +
            "FROM LOCAL.ASQ_FARMS AS f LEFT JOIN LOCAL.ASQ_CUSTOMERS AS c " +
            "ON f.INSTALLATION_ID = c.INSTALLATION_ID AND f.FARM_PARENT_CUSTOMER_ID = c.CUSTOMER_ID " +
            "WHERE f.TEAM_ID = -1";
    /**
     * The farm id and installation id in the WHERE together pick out the farm row the SELECT
     * returned.
     */
    private static final String UPDATE_FARM_BY_TEAM_ID_SQL = "UPDATE LOCAL.ASQ_FARMS SET USER_ID=?, TEAM_ID=? " +
            "WHERE FARM_ID=? AND INSTALLATION_ID=?";

    private JdbcConnection connection;
    /**
     * Written by preparedBarnByTeamEntities and streamed by execute. It is built once with the
     * instance and is not reset inside execute.
     */
    private List<FarmByTeamCustomerEntity> farmByTeamEntities = new ArrayList<>();

    @Override
    public void execute(Database database) throws CustomChangeException {
        LOGGER.info("CheckAndUpdateFarmTeamAndUserByCustomer.execute()");

        try {
            connection = (JdbcConnection) database.getConnection();
            // Loading finishes, and its statement and result set are closed, before the first
            // UPDATE is sent on the same connection.
            preparedBarnByTeamEntities();
            farmByTeamEntities.stream()
                    .filter(this::isUpdate)
                    .forEach(this::updateFarmByTeamEntity);
        } catch (SQLException | DatabaseException exception) {
            // A failure to obtain the connection or to run the SELECT stops the task with a log
            // entry, and execute returns normally.
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    @Override
    public String getConfirmationMessage() {
        return "CheckAndUpdateFarmTeamAndUserByCustomer task executed successfully.";
    }

    @Override
    public void setUp() throws SetupException {

    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {

    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }

    private void preparedBarnByTeamEntities() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_FARMS);
             ResultSet resultSet = preparedStmt.executeQuery()) {
            while (resultSet.next()) {
                // A NULL check is needed here because getLong maps SQL NULL to 0. If an unmatched
                // farm passed through, it would be assigned user 0 and team 0.
                if (resultSet.getObject("CUSTOMER_USER_ID") != null && resultSet.getObject("CUSTOMER_TEAM_ID") != null) {
                    farmByTeamEntities.add(createCustomerByTeamEntity(resultSet));
                }
            }
        }
    }

    /**
     * Rows whose customer user or team is NULL, as when the LEFT JOIN finds no customer, are
     * skipped before this, so getLong reads real values.
     */
    private FarmByTeamCustomerEntity createCustomerByTeamEntity(ResultSet resultSet) throws SQLException {
        long farmId = resultSet.getLong("FARM_ID");
        String installationId = resultSet.getString("FARM_INSTALLATION_ID");
        long farmUserId = resultSet.getLong("FARM_USER_ID");
        long farmTeamId = resultSet.getLong("FARM_TEAM_ID");
        long customerId = resultSet.getLong("CUSTOMER_ID");
        long customerUserId = resultSet.getLong("CUSTOMER_USER_ID");
        long customerTeamId = resultSet.getLong("CUSTOMER_TEAM_ID");
        return new FarmByTeamCustomerEntity(farmId, installationId, farmUserId, farmTeamId, customerId,
                customerUserId, customerTeamId);
    }

    private boolean isUpdate(FarmByTeamCustomerEntity farmByTeamEntity) {
        // Rows from SELECT_FARMS always pass the first clause. With the farm team at -1, the last
        // clause means the customer team must not be -1. For example, farm user 4 and team -1
        // against customer user 9 and team 2 is updated. Customer team -1, or a customer user
        // equal to 4, leaves the farm as it is.
        return farmByTeamEntity.getFarmTeamId() == -1 &&
                farmByTeamEntity.getFarmUserId() != farmByTeamEntity.getCustomerUserId() &&
                farmByTeamEntity.getFarmTeamId() != farmByTeamEntity.getCustomerTeamId();
    }

    private void updateFarmByTeamEntity(FarmByTeamCustomerEntity farmByTeamEntity) {
        long farmId = farmByTeamEntity.getFarmId();
        LOGGER.info("Update FARM_USER_ID, FARM_TEAM_ID for FARM_ID = {}", farmId);

        // There is one prepared statement per farm, so a failure affects only that farm.
        try (PreparedStatement updatedStmt = connection.prepareStatement(UPDATE_FARM_BY_TEAM_ID_SQL)) {
            // The customer user and team are bound to the SET placeholders, and the farm id and
            // installation id to the WHERE placeholders, in the SQL's order.
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmByTeamEntity.getCustomerUserId(), 1);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmByTeamEntity.getCustomerTeamId(), 2);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmId, 3);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmByTeamEntity.getFarmInstallationId(), 4);
            updatedStmt.executeUpdate();
        } catch (SQLException | DatabaseException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }
}
