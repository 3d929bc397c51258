/*
 * Resolves renewal links between quotations. An active quotation with a
 * RENEWAL_CONTRACT_QUOTATION_ID is matched to the quotation that id names in the same installation
 * and site, but only if that target has no ORIGINAL_CONTRACT_QUOTATION_ID. For each match, the
 * source's renewal id is cleared and the target is marked inactive. execute works in three passes
 * over shared list fields. preparedQuotations loads the candidates, initModifyQuotation looks up
 * each target and queues the source and target, and the two update methods then write the queued
 * rows. Every lookup finishes before any update, so all lookups see the rows as they were when the
 * task started.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.QuotationEntity;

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

public class CheckAndUpdateOriginalContractQuotationId implements CustomTaskChange {

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckAndUpdateOriginalContractQuotationId.class);
    /**
     * The candidates are only active quotations that carry a renewal id.
     */
    private static final String SELECT_ACTIVE_QUOTATION_BY_RENEWAL_CONTRACT_QUOTATION_ID_SQL =
            "SELECT * FROM LOCAL.ASQ_QUOTATIONS WHERE QUOTATION_ACTIVE=true AND RENEWAL_CONTRACT_QUOTATION_ID IS NOT NULL";
    /**
     * A target that already has an original contract id is not returned, so its source is not
     * queued and keeps its renewal id.
     */
    private static final String SELECT_QUOTATION_BY_INSTALLATION_ID_AND_QUOTATION_ID_SQL =
            "SELECT * FROM LOCAL.ASQ_QUOTATIONS WHERE QUOTATION_ID=? AND INSTALLATION_ID=? AND SITE_INSTALLATION_ID=? AND ORIGINAL_CONTRACT_QUOTATION_ID IS NULL";
    private static final String UPDATE_QUOTATION_BY_RENEWAL_CONTRACT_QUOTATION_ID_SQL = "UPDATE LOCAL.ASQ_QUOTATIONS " +
            "SET RENEWAL_CONTRACT_QUOTATION_ID=null WHERE QUOTATION_ID=? AND INSTALLATION_ID=? AND SITE_INSTALLATION_ID=?";
    private static final String UPDATE_QUOTATION_BY_QUOTATION_ACTIVE_SQL = "UPDATE LOCAL.ASQ_QUOTATIONS " +
            "SET QUOTATION_ACTIVE=false WHERE QUOTATION_ID=? AND INSTALLATION_ID=? AND SITE_INSTALLATION_ID=?";

    private JdbcConnection connection;
    /**
     * Holds the candidates from preparedQuotations. initModifyQuotation reads it to fill the two
     * lists below.
     */
    private List<QuotationEntity> renewalQuotations;
    /**
     * Filled in step with modifyQuotationActiveQuotations: the source sits here and its target
     * sits at the same position in the other list.
     */
    private List<QuotationEntity> modifyRenewalQuotationIdQuotations;
    private List<QuotationEntity> modifyQuotationActiveQuotations;

    @Override
    public void execute(Database database) throws CustomChangeException {
        LOGGER.info("CheckAndUpdateOriginalContractQuotationId.execute()");
        // New lists are made on every execute, so rows queued by an earlier run on the same
        // instance are not applied again.
        renewalQuotations = new ArrayList<>();
        modifyRenewalQuotationIdQuotations = new ArrayList<>();
        modifyQuotationActiveQuotations = new ArrayList<>();

        try {
            connection = (JdbcConnection) database.getConnection();
            preparedQuotations();
            renewalQuotations.forEach(this::initModifyQuotation);
            // Renewal ids are cleared for all sources before any target is deactivated. Each
            // update catches and logs its own error, so one failure does not stop the others.
            modifyRenewalQuotationIdQuotations.forEach(this::updateRenewalContractQuotationId);
            modifyQuotationActiveQuotations.forEach(this::updateQuotationActive);
        } catch (SQLException | DatabaseException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    @Override
    public String getConfirmationMessage() {
        return "CheckAndUpdateOriginalContractQuotationId task executed successfully.";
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

    private void preparedQuotations() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_ACTIVE_QUOTATION_BY_RENEWAL_CONTRACT_QUOTATION_ID_SQL);
             ResultSet resultSet = preparedStmt.executeQuery()) {
            while (resultSet.next()) {
                renewalQuotations.add(createQuotationEntity(resultSet));
            }
        }
    }

    private QuotationEntity createQuotationEntity(ResultSet resultSet) throws SQLException {
        long quotationId = resultSet.getLong("QUOTATION_ID");
        String installationId = resultSet.getString("INSTALLATION_ID");
        String siteInstallationId = resultSet.getString("SITE_INSTALLATION_ID");
        // Both ids go through getIntResultSet, so a stored 0 reads as null, the same as SQL NULL.
        Integer originalContractQuotationId = getIntResultSet(resultSet, "ORIGINAL_CONTRACT_QUOTATION_ID");
        Integer renewalContractQuotationId = getIntResultSet(resultSet, "RENEWAL_CONTRACT_QUOTATION_ID");
        return new QuotationEntity(quotationId, installationId, siteInstallationId, originalContractQuotationId,
                renewalContractQuotationId);
    }

    private void initModifyQuotation(QuotationEntity currentQuotationEntity) {
        // The SELECT already excludes NULL renewal ids, so this return is taken when the stored id
        // is 0, which getIntResultSet turned into null.
        if (currentQuotationEntity.getRenewalContractQuotationId() == null) {
            return;
        }
        try (PreparedStatement preparedStmt = connection.prepareStatement(
                SELECT_QUOTATION_BY_INSTALLATION_ID_AND_QUOTATION_ID_SQL)) {
            // The renewal id is the target's QUOTATION_ID. The target is searched for in the same
            // installation and site as the source.
            preparedStmt.setLong(1, currentQuotationEntity.getRenewalContractQuotationId());
            preparedStmt.setString(2, currentQuotationEntity.getInstallationId());
            preparedStmt.setString(3, currentQuotationEntity.getSiteInstallationId());
            try (ResultSet resultSet = preparedStmt.executeQuery()) {
                // Only the first matching row is used. With no match, nothing is queued for this
                // source.
                if (resultSet.next()) {
                    QuotationEntity quotationEntity = createQuotationEntity(resultSet);
                    modifyRenewalQuotationIdQuotations.add(currentQuotationEntity);
                    modifyQuotationActiveQuotations.add(quotationEntity);

                }
            }
        } catch (SQLException | DatabaseException exception) {
            // A failed lookup skips only this source, and the remaining candidates are still
            // checked.
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    private void updateRenewalContractQuotationId(QuotationEntity quotationEntity) {
        LOGGER.info("Update ASQ_QUOTATIONS set RENEWAL_CONTRACT_QUOTATION_ID=null for ASQ_QUOTATION_ID={}",
                quotationEntity.getQuotationId());
        LOGGER.warn("Update ASQ_QUOTATIONS set RENEWAL_CONTRACT_QUOTATION_ID=null for ASQ_QUOTATION_ID={}",
            quotationEntity.getQuotationId());

        // Clears the renewal id on the source row, identified by its quotation id, installation id
        // and site installation id.
        try (PreparedStatement updatedStmt = connection.prepareStatement(UPDATE_QUOTATION_BY_RENEWAL_CONTRACT_QUOTATION_ID_SQL)) {
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getQuotationId(), 1);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getInstallationId(), 2);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getSiteInstallationId(), 3);
            updatedStmt.executeUpdate();
        } catch (SQLException | DatabaseException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    private void updateQuotationActive(QuotationEntity quotationEntity) {
        LOGGER.info("Update ASQ_QUOTATIONS set QUOTATION_ACTIVE=false for QUOTATIONS_ID={}", quotationEntity.getQuotationId());
        LOGGER.warn("Update ASQ_QUOTATIONS set QUOTATION_ACTIVE=false for QUOTATIONS_ID={}", quotationEntity.getQuotationId());
        // Deactivates the target row, keyed on the same three columns that the lookup matched.
        try (PreparedStatement updatedStmt = connection.prepareStatement(UPDATE_QUOTATION_BY_QUOTATION_ACTIVE_SQL)) {
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getQuotationId(), 1);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getInstallationId(), 2);
            DatabaseHelper.addParameterToPreparedStatement(updatedStmt, quotationEntity.getSiteInstallationId(), 3);
            updatedStmt.executeUpdate();
        } catch (SQLException | DatabaseException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * getInt returns 0 for SQL NULL, so both 0 and NULL come back as null here. For example, a
     * column holding 42 gives 42, and one holding 0 gives null.
     */
    private Integer getIntResultSet(ResultSet resultSet, String columnLabel) throws SQLException {
        int result = resultSet.getInt(columnLabel);
        return (result == 0) ? null : result;
    }
}
