/*
 * Finds farms whose TEAM_ID is -1, pairs each with its address row in the same installation, and
 * copies that address's user and team onto the farm. execute first stores the connection in a
 * field that both helpers read. preparedBarnByTeamEntities then fills farmByTeamEntities from one
 * LEFT JOIN query. Only after that does execute filter the list with isUpdate and send each kept
 * row to updateFarmByTeamEntity for its own UPDATE. SQL and Liquibase errors are logged and not
 * rethrown, both for the whole run and for each farm update.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.FarmByTeamAddressEntity;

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

public class CheckAndUpdateFarmTeamAndUserByAddress implements CustomTaskChange {

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckAndUpdateFarmTeamAndUserByAddress.class);
    /**
     * Only farms marked with team -1 come back. The LEFT JOIN keeps such a farm even when no
     * address matches, and then the a.* columns are NULL. The aliases give the farm and address
     * user and team columns distinct labels for the reads below.
     */
    private static final String SELECT_FARMS = "SELECT f.FARM_ID AS FARM_ID, " +
            "f.INSTALLATION_ID AS FARM_INSTALLATION_ID, f.USER_ID AS FARM_USER_ID, f.TEAM_ID AS FARM_TEAM_ID, " +
            "a.ADDRESS_ID AS ADDRESS_ID, a.USER_ID AS ADDRESS_USER_ID, a.TEAM_ID AS ADDRESS_TEAM_ID " +
            "FROM LOCAL.ASQ_FARMS AS f LEFT JOIN LOCAL.ASQ_ADDRESSES AS a " +
            "ON f.INSTALLATION_ID = a.INSTALLATION_ID AND f.ADDRESS_ID = a.ADDRESS_ID " +
            "WHERE f.TEAM_ID = -1";
    /**
     * The WHERE uses the same farm id and installation pair that the SELECT reads from each farm
     * row.
     */
    private static final String UPDATE_FARM_BY_TEAM_ID_SQL = "UPDATE LOCAL.ASQ_FARMS SET USER_ID=?, TEAM_ID=? " +
            "WHERE FARM_ID=? AND INSTALLATION_ID=?";

    private JdbcConnection connection;
    /**
     * Filled by preparedBarnByTeamEntities and read by execute. It is created once per instance
     * and is not cleared inside execute.
     */
    private List<FarmByTeamAddressEntity> farmByTeamEntities = new ArrayList<>();

    @Override
    public void execute(Database database) throws CustomChangeException {
        LOGGER.info("CheckAndUpdateFarmTeamAndUserByAddress.execute()");

        try {
            connection = (JdbcConnection) database.getConnection();
            // The whole result set is read and closed before any UPDATE starts, so no update runs
            // while the SELECT cursor is open on the same connection.
            preparedBarnByTeamEntities();
            farmByTeamEntities.stream()
                    .filter(this::isUpdate)
                    .forEach(this::updateFarmByTeamEntity);
        } catch (SQLException | DatabaseException exception) {
            // If getting the connection or running the SELECT fails, the task ends here with only
            // a log entry, and the caller gets no exception.
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    @Override
    public String getConfirmationMessage() {
        return "CheckAndUpdateFarmTeamAndUserByAddress task executed successfully.";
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
                // Both address columns must be non-NULL, because getLong returns 0 for SQL NULL.
                // Without this check, a farm with no matching address would be given user 0 and
                // team 0.
                if (resultSet.getObject("ADDRESS_USER_ID") != null && resultSet.getObject("ADDRESS_TEAM_ID") != null) {
                    farmByTeamEntities.add(createCustomerByTeamEntity(resultSet));
                }
            }
        }
    }

    /**
     * Rows whose address user or team is NULL, as when the LEFT JOIN finds no address, are
     * skipped before this, so getLong reads real values.
     */
    private FarmByTeamAddressEntity createCustomerByTeamEntity(ResultSet resultSet) throws SQLException {
        long farmId = resultSet.getLong("FARM_ID");
        String installationId = resultSet.getString("FARM_INSTALLATION_ID");
        long farmUserId = resultSet.getLong("FARM_USER_ID");
        long farmTeamId = resultSet.getLong("FARM_TEAM_ID");
        long addressId = resultSet.getLong("ADDRESS_ID");
        long addressUserId = resultSet.getLong("ADDRESS_USER_ID");
        long addressTeamId = resultSet.getLong("ADDRESS_TEAM_ID");
        return new FarmByTeamAddressEntity(farmId, installationId, farmUserId, farmTeamId, addressId,
                addressUserId, addressTeamId);
    }

    private boolean isUpdate(FarmByTeamAddressEntity farmByTeamEntity) {
        // The first clause always holds for rows from SELECT_FARMS. Since the farm team is then
        // -1, the last clause only asks that the address team is not -1. For example, farm user 5
        // and team -1 against address user 7 and team 3 is updated. The row is skipped if the
        // address team is -1 or the address user equals the farm user.
        return farmByTeamEntity.getFarmTeamId() == -1 &&
                farmByTeamEntity.getFarmUserId() != farmByTeamEntity.getAddressUserId() &&
                farmByTeamEntity.getFarmTeamId() != farmByTeamEntity.getAddressTeamId();
    }

    private void updateFarmByTeamEntity(FarmByTeamAddressEntity farmByTeamEntity) {
        long farmId = farmByTeamEntity.getFarmId();
        LOGGER.info("Update FARM_USER_ID, FARM_TEAM_ID for FARM_ID = {}", farmId);

        // Each farm gets a new statement. A failure is logged here and the stream goes on to the
        // next farm.
        try (PreparedStatement updatedStmt = connection.prepareStatement(UPDATE_FARM_BY_TEAM_ID_SQL)) {
            // The bind order follows UPDATE_FARM_BY_TEAM_ID_SQL: the address user and team fill
            // SET, and the farm id and installation id fill WHERE.
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmByTeamEntity.getAddressUserId(), 1);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmByTeamEntity.getAddressTeamId(), 2);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmId, 3);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, farmByTeamEntity.getFarmInstallationId(), 4);
            updatedStmt.executeUpdate();
        } catch (SQLException | DatabaseException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }
}
