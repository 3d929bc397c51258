/*
 * Runs as a Liquibase custom change that rewrites the sponge-replacement quotation parts of VMS
 * quotations. execute first resolves five master-data ids: the sponge part, the VMS grouping, the
 * Replace Sponge service task, the VMS subsystem and the Days frequency unit. Unless all five are
 * positive it does nothing. It then loads the existing sponge parts and queues those at the new
 * interval for deletion. Next it loads the sponge-using VMS instances of active quotations and
 * queues one part at the old interval for each quotation, installation, team and user combination
 * with no existing part. The shared quotationPartKeys list links the two preparation steps, and
 * both batches run on the one connection set in execute.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.liquibase.entity.QuotationPartEntity;
import com.bralador.asq.database.liquibase.entity.VmsInstanceEntity;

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

/**
 * Removes VMS sponge quotation parts with the new recommended interval and adds sponge quotation parts
 * for active VMS instances that have none yet.
 */
public class QuotationPartsAddNewRecordsByNewSpongeInterval implements CustomTaskChange {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuotationPartsAddNewRecordsByNewSpongeInterval.class);

    /**
     * Requested interval written into every inserted sponge part, stored with the frequency unit
     * whose translation is Days.
     */
    private static final int OLD_RECOMMENDED_INTERVAL = 10;
    /**
     * Existing sponge parts whose requested interval equals this value are queued for deletion;
     * rows with any other interval are left untouched.
     */
    private static final int NEW_RECOMMENDED_INTERVAL = 30;
    /**
     * Written as ASSET_ORDNUM of each inserted row, whatever ORDNUM the matching VMS instance has.
     */
    private static final int DEFAULT_VMS_ORDNUM = 0;

    /**
     * Matches a fixed article number; only the first returned PART_ID is used.
     */
    private static final String SELECT_SPONGE_PART_ID_BY_ARTICLE_NUMBER_SQL = "SELECT PART_ID FROM LOCAL.PARTS "
            + "WHERE PART_ARTICLE_NUMBER='91309280'";

    /**
     * This lookup and the two after it match on the translation text stored under LANGUAGE_ID=1,
     * so they find a row only when that text is stored exactly as written here.
     */
    private static final String SELECT_VMS_GROUPING_ID_SQL = "SELECT g.GROUPING_ID FROM LOCAL.GROUPINGS g "
            + "LEFT JOIN LOCAL.ASQ_MD_TRANSLATIONS AS AMT ON g.TRANSLATION_KEY_ID=AMT.TRANSLATION_KEY_ID "
            + "WHERE AMT.TRANSLATION_VALUE='VMS' AND LANGUAGE_ID=1";

    private static final String SELECT_REPLACE_SPONGE_SERVICE_TASK_ID = "SELECT st.ID FROM LOCAL.ASQ_SERVICE_TASKS st "
            + "LEFT JOIN LOCAL.ASQ_MD_TRANSLATIONS AS AMT ON st.TRANSLATION_KEY_ID=AMT.TRANSLATION_KEY_ID "
            + "WHERE AMT.TRANSLATION_VALUE='Replace Sponge' AND LANGUAGE_ID=1 ";

    private static final String SELECT_VMS_SUBSYSTEM_ID_SQL = "SELECT s.SUBSYSTEM_ID FROM LOCAL.SUBSYSTEMS s "
            + "LEFT JOIN LOCAL.ASQ_MD_TRANSLATIONS AS AMT ON s.TRANSLATION_KEY_ID=AMT.TRANSLATION_KEY_ID "
            + "WHERE AMT.TRANSLATION_VALUE='VMS' AND LANGUAGE_ID=1";

    private static final String SELECT_FREQUENCY_UNIT_ID_SQL = "SELECT fu.ID FROM LOCAL.ASQ_FREQUENCY_UNITS fu "
            + "LEFT JOIN LOCAL.ASQ_MD_TRANSLATIONS AS AMT ON fu.TRANSLATION_KEY_ID = AMT.TRANSLATION_KEY_ID "
            + "WHERE AMT.TRANSLATION_VALUE = 'Days' AND LANGUAGE_ID=1";

    /**
     * Binds, in order, grouping, subsystem, part and service task, so all four ids must be
     * resolved before this runs.
     */
    private static final String SELECT_QUOTATION_PARTS_SQL = "SELECT * FROM LOCAL.ASQ_QUOTATION_PARTS "
            + "WHERE QUO2PAR_GROUPING_ID=? AND SUBSYSTEM_ID=? AND QUO2PAR_PART_ID=? AND SERVICE_TASK_ID=?";

    /**
     * Joins each VMS instance to its quotation on quotation and installation, and to the asset
     * with the same quotation, installation and ordnum. Only instances of active quotations that
     * use sponges and whose asset is in the bound grouping are returned. The asset's component id
     * becomes the new part's component.
     */
    private static final String SELECT_ACTIVE_VMS_INSTANCE_SQL = "SELECT vi.*, a.ASSET_COMPONENT_ID "
            + "FROM LOCAL.ASQ_VMS_INSTANCES vi "
            + "LEFT JOIN LOCAL.ASQ_QUOTATIONS q ON vi.QUOTATION_ID = q.QUOTATION_ID AND vi.INSTALLATION_ID = q.INSTALLATION_ID "
            + "LEFT JOIN LOCAL.ASQ_ASSETS a ON vi.QUOTATION_ID=a.ASSET_PARENT_QUOTATION_ID AND vi.INSTALLATION_ID = a.INSTALLATION_ID AND vi.ORDNUM=a.ASSET_ORDNUM "
            + "WHERE q.QUOTATION_ACTIVE=true AND vi.USE_SPONGES=true AND a.ASSET_GROUPING_ID=?";

    /**
     * The column order here fixes the order of the twelve parameter calls in insertQuotationParts.
     */
    private static final String INSERT_QUOTATION_PARTS_SQL = "INSERT INTO LOCAL.ASQ_QUOTATION_PARTS "
            + "(QUO2PAR_PARENT_QUOTATION_ID, QUO2PAR_PART_ID, QUO2PAR_GROUPING_ID, QUO2PAR_COMPONENT_ID, SUBSYSTEM_ID, SERVICE_TASK_ID, ASSET_ORDNUM, FREQUENCY_UNIT_ID, QUO2PAR_REQUESTED_SERVICE_INTERVAL, INSTALLATION_ID, USER_ID, TEAM_ID)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * A row is deleted only when all eight columns match. The part, grouping, subsystem and
     * service task values bound here are the ones set in prepareRemoveQuotationParts.
     */
    private static final String REMOVE_QUOTATION_PARTS_SQL = "DELETE FROM LOCAL.ASQ_QUOTATION_PARTS "
            + "WHERE QUO2PAR_PARENT_QUOTATION_ID=? AND QUO2PAR_PART_ID=? AND QUO2PAR_GROUPING_ID=? "
            + "AND QUO2PAR_COMPONENT_ID=? AND ASSET_ORDNUM=? AND SUBSYSTEM_ID=? AND SERVICE_TASK_ID=? AND INSTALLATION_ID=?";

    /**
     * Taken from the Liquibase database in execute; every helper uses it, so none of them can run
     * before execute sets it.
     */
    private JdbcConnection connection;
    /**
     * Each of these ids stays 0 when its lookup finds no row, and isValidateFields then skips all
     * further work.
     */
    private long spongePartId;
    private long vmsGropingId;
    private long replaceSpongeServiceTaskId;
    private long vmsSubsystemId;
    private long frequencyUnitId;

    /**
     * Existing sponge rows for the VMS grouping, subsystem, part and service task; the removal
     * queue is a subset of it.
     */
    private List<QuotationPartEntity> existingQuotationParts;
    private List<QuotationPartEntity> insertQuotationParts;
    private List<QuotationPartEntity> removeQuotationParts;
    private List<VmsInstanceEntity> activeVmsInstances;
    /**
     * Keys of quotation, installation, team and user that already have a part or have one queued,
     * used to keep inserts to one per key.
     */
    private List<String> quotationPartKeys;

    @Override
    public void execute(Database database) throws CustomChangeException {
        LOGGER.info("QuotationPartsAddNewRecordsByNewSpongeInterval.execute()");
        // All lists are recreated on each execute call, so a rerun starts from empty state.
        activeVmsInstances = new ArrayList<>();
        existingQuotationParts = new ArrayList<>();
        insertQuotationParts = new ArrayList<>();
        removeQuotationParts = new ArrayList<>();
        quotationPartKeys = new ArrayList<>();
        try {
            // The cast assumes a JDBC-backed database; prepareStatement on this connection can
            // throw DatabaseException, which is caught below.
            this.connection = (JdbcConnection) database.getConnection();
            this.initSpongePartId();
            this.initVmsGropingId();
            this.initReplaceSpongeServiceTaskId();
            this.initVmsSubsystemId();
            this.initFrequencyUnitId();
            // The resolved ids are logged before validation, so a skipped run shows which lookup
            // came back 0.
            LOGGER.warn("spongePartId: " + spongePartId);
            LOGGER.warn("vmsGropingId: " + vmsGropingId);
            LOGGER.warn("replaceSpongeServiceTaskId: " + replaceSpongeServiceTaskId);
            LOGGER.warn("vmsSubsystemId: " + vmsSubsystemId);
            LOGGER.warn("frequencyUnitId: " + frequencyUnitId);
            // When any id is not positive, the block is skipped and the task still ends normally
            // without changing data.
            if (isValidateFields()) {
                // The order matters: prepareRemoveQuotationParts fills quotationPartKeys from the
                // existing rows, and prepareInsertQuotationParts reads those keys to skip covered
                // instances.
                this.initExistingQuotationPartList();
                this.prepareRemoveQuotationParts();
                this.initActiveVmsInstanceList();
                this.prepareInsertQuotationParts();
                // Removal runs before insertion. A failure in either step is logged and stops the
                // task.
                this.removeQuotationParts();
                this.insertQuotationParts();
            }
        } catch (SQLException | DatabaseException exception) {
            // SQL and Liquibase errors from the lookups and loads are rethrown as
            // CustomChangeException. Errors inside the remove and insert steps arrive as
            // IllegalStateException, which this catch does not handle.
            LOGGER.error(exception.getMessage(), exception);
            throw new CustomChangeException(exception.getMessage(), exception);
        }
    }

    @Override
    public String getConfirmationMessage() {
        return "QuotationPartsAddNewRecordsByNewSpongeInterval task executed successfully.";
    }

    @Override
    public void setUp() throws SetupException {
        // do nothing
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
        // do nothing
    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }

    /**
     * Reads only the first row if several parts match; with no row the field keeps its current
     * value.
     */
    private void initSpongePartId() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_SPONGE_PART_ID_BY_ARTICLE_NUMBER_SQL);
                ResultSet resultSet = preparedStmt.executeQuery()) {
            if (resultSet.next()) {
                this.spongePartId = resultSet.getLong(1);
            }
        }
    }

    /**
     * Same pattern as initSpongePartId: the first GROUPING_ID returned, with no ORDER BY, or no
     * change when nothing matches.
     */
    private void initVmsGropingId() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_VMS_GROUPING_ID_SQL);
                ResultSet resultSet = preparedStmt.executeQuery()) {
            if (resultSet.next()) {
                this.vmsGropingId = resultSet.getLong(1);
            }
        }
    }

    /**
     * First matching service task id, or the field left unchanged when the translation is absent.
     */
    private void initReplaceSpongeServiceTaskId() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_REPLACE_SPONGE_SERVICE_TASK_ID);
                ResultSet resultSet = preparedStmt.executeQuery()) {
            if (resultSet.next()) {
                this.replaceSpongeServiceTaskId = resultSet.getLong(1);
            }
        }
    }

    /**
     * First matching subsystem id, or the field left unchanged when the translation is absent.
     */
    private void initVmsSubsystemId() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_VMS_SUBSYSTEM_ID_SQL);
                ResultSet resultSet = preparedStmt.executeQuery()) {
            if (resultSet.next()) {
                this.vmsSubsystemId = resultSet.getLong(1);
            }
        }
    }

    /**
     * First matching frequency unit id; this id is written into every inserted row.
     */
    private void initFrequencyUnitId() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_FREQUENCY_UNIT_ID_SQL);
                ResultSet resultSet = preparedStmt.executeQuery()) {
            if (resultSet.next()) {
                this.frequencyUnitId = resultSet.getLong(1);
            }
        }
    }

    /**
     * Loads every sponge part row for the resolved grouping, subsystem, part and service task. The
     * entity receives only quotation, component, ordnum, interval, installation, team and user;
     * part, grouping, subsystem and service task are not passed from the row.
     */
    private void initExistingQuotationPartList() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_QUOTATION_PARTS_SQL)) {
            preparedStmt.setLong(1, vmsGropingId);
            preparedStmt.setLong(2, vmsSubsystemId);
            preparedStmt.setLong(3, spongePartId);
            preparedStmt.setLong(4, replaceSpongeServiceTaskId);
            try (ResultSet resultSet = preparedStmt.executeQuery()) {
                while (resultSet.next()) {
                    final long quotationId = resultSet.getLong("QUO2PAR_PARENT_QUOTATION_ID");
                    final long componentId = resultSet.getLong("QUO2PAR_COMPONENT_ID");
                    final int assetOrdnum = resultSet.getInt("ASSET_ORDNUM");
                    final int requestedServiceInterval = resultSet.getInt("QUO2PAR_REQUESTED_SERVICE_INTERVAL");
                    final String installationId = resultSet.getString("INSTALLATION_ID");
                    // A NULL TEAM_ID or USER_ID reads as 0 through getLong, and that 0 then
                    // becomes part of the row's key.
                    final long teamId = resultSet.getLong("TEAM_ID");
                    final long userId = resultSet.getLong("USER_ID");
                    this.existingQuotationParts.add(new QuotationPartEntity(quotationId, componentId, assetOrdnum,
                            requestedServiceInterval, installationId, teamId, userId));
                }
                LOGGER.warn("initExistingQuotationPartList: ");
                existingQuotationParts.forEach(currentQuotationPart -> LOGGER.warn(currentQuotationPart.toString()));
            }
        }
    }

    /**
     * Adds one entry per matching instance row, so a quotation with several VMS instances yields
     * several entries that may share one key.
     */
    private void initActiveVmsInstanceList() throws DatabaseException, SQLException {
        try (PreparedStatement preparedStmt = connection.prepareStatement(SELECT_ACTIVE_VMS_INSTANCE_SQL)) {
            preparedStmt.setLong(1, vmsGropingId);
            try (ResultSet resultSet = preparedStmt.executeQuery()) {
                while (resultSet.next()) {
                    final long quotationId = resultSet.getLong("QUOTATION_ID");
                    final long componentId = resultSet.getLong("ASSET_COMPONENT_ID");
                    final int assetOrdnum = resultSet.getInt("ORDNUM");
                    final String installationId = resultSet.getString("INSTALLATION_ID");
                    final long userId = resultSet.getLong("USER_ID");
                    final long teamId = resultSet.getLong("TEAM_ID");
                    this.activeVmsInstances.add(new VmsInstanceEntity(quotationId, componentId, assetOrdnum,
                            installationId, userId, teamId));
                }
                LOGGER.warn("initActiveVmsInstanceList(): size=" + activeVmsInstances.size());
                activeVmsInstances.forEach(vmsInstanceEntity -> LOGGER.warn(vmsInstanceEntity.toString()));
            }
        }
    }

    /**
     * Binds each queued part into a single prepared statement and sends all deletes as one batch;
     * with nothing queued the batch is empty.
     */
    private void removeQuotationParts() {
        LOGGER.info("removeQuotationParts()");
        try (PreparedStatement removeStmt = connection.prepareStatement(REMOVE_QUOTATION_PARTS_SQL)) {
            for (QuotationPartEntity quotationPart : this.removeQuotationParts) {
                LOGGER.info("removeQuotationPart({})", quotationPart);
                int psIndex = 1;
                // Each call returns the index for the next parameter, so these calls must follow
                // the placeholder order of REMOVE_QUOTATION_PARTS_SQL.
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getQuotationId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getPartId(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getGroupingId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getComponentId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getAssetOrdnum(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getSubSystemId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getServiceTaskId(),
                        psIndex);
                DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getInstallationId(), psIndex);
                removeStmt.addBatch();
            }
            removeStmt.executeBatch();
        } catch (SQLException | DatabaseException exception) {
            LOGGER.error(exception.getMessage(), exception);
            // Wrapped as an unchecked exception, so it leaves execute with this type rather than
            // as CustomChangeException.
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    /**
     * Mirrors removeQuotationParts for the insert statement, adding one batch entry per queued
     * part and sending them all at once.
     */
    private void insertQuotationParts() {
        LOGGER.info("insertQuotationParts()");
        try (PreparedStatement removeStmt = connection.prepareStatement(INSERT_QUOTATION_PARTS_SQL)) {
            for (QuotationPartEntity quotationPart : this.insertQuotationParts) {
                LOGGER.info("insertQuotationPart({})", quotationPart);
                int psIndex = 1;
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getQuotationId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getPartId(), psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getGroupingId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getComponentId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getSubSystemId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getServiceTaskId(),
                        psIndex);
                // The ordnum comes from the constant rather than the entity, so every inserted row
                // gets the same ASSET_ORDNUM.
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, DEFAULT_VMS_ORDNUM, psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getFrequencyId(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getRequestedServiceInterval(),
                        psIndex);
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt,
                        quotationPart.getInstallationId(), psIndex);
                // USER_ID comes before TEAM_ID in the column list, so userId is bound before
                // teamId here, while the entity constructor takes team before user.
                psIndex = DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getUserId(), psIndex);
                DatabaseHelper.addParameterToPreparedStatement(removeStmt, quotationPart.getTeamId(), psIndex);
                removeStmt.addBatch();
            }
            removeStmt.executeBatch();
        } catch (SQLException | DatabaseException exception) {
            LOGGER.error(exception.getMessage(), exception);
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    /**
     * Example: quotation 5, installation "A1", team 3 and user 7 give "5:A1:3:7:"; a null
     * installation id is formatted as the text null.
     */
    private String getQuotationPartKey(final long quotationId, final String installationId, final long teamId, final long userId) {
        return String.format("%d:%s:%d:%d:", quotationId, installationId, teamId, userId);
    }

    /**
     * Visits every existing row. Only rows at NEW_RECOMMENDED_INTERVAL are queued for deletion,
     * but every row's key is recorded, including the keys of rows being deleted.
     */
    private void prepareRemoveQuotationParts() {
        // find QuotationParts and set current fields' values
        this.existingQuotationParts.forEach(quotationPart -> {
            final int requestedServiceInterval = quotationPart.getRequestedServiceInterval();
            if (requestedServiceInterval == NEW_RECOMMENDED_INTERVAL) {
                // update current quotation part data
                quotationPart.setGroupingId(vmsGropingId);
                quotationPart.setSubSystemId(vmsSubsystemId);
                quotationPart.setServiceTaskId(replaceSpongeServiceTaskId);
                quotationPart.setPartId(spongePartId);
                this.removeQuotationParts.add(quotationPart);
            }
            final String currentQuotationPartKey = getQuotationPartKey(quotationPart.getQuotationId(),
                    quotationPart.getInstallationId(), quotationPart.getTeamId(), quotationPart.getUserId());
            // Several existing rows can share a key, for example different components of one
            // quotation, so each key is stored once.
            if (!this.quotationPartKeys.contains(currentQuotationPartKey)) {
                this.quotationPartKeys.add(currentQuotationPartKey);
            }
        });
        LOGGER.warn("prepareRemoveQuotationParts(): size=" + removeQuotationParts.size());
        removeQuotationParts.forEach(quotaPart -> LOGGER.warn(quotaPart.toString()));
    }

    /**
     * Must run after prepareRemoveQuotationParts. An instance whose key is already recorded gets
     * no new part, so at most one part is queued per key. Example: two instances of quotation 5
     * with the same installation, team and user yield one insert, which uses the first instance's
     * component id.
     */
    private void prepareInsertQuotationParts() {
        this.activeVmsInstances.forEach(vmsInstance -> {
            final long quotationId = vmsInstance.getQuotationId();
            final String installationId = vmsInstance.getInstallationId();
            final long teamId = vmsInstance.getTeamId();
            final long userId = vmsInstance.getUserId();
            final String currentQuotationPartKey = getQuotationPartKey(quotationId, installationId, teamId, userId);
            if (!this.quotationPartKeys.contains(currentQuotationPartKey)) {
                this.quotationPartKeys.add(currentQuotationPartKey);
                final QuotationPartEntity newQuotationPart = new QuotationPartEntity(quotationId, spongePartId, 
                        vmsGropingId, vmsInstance.getComponentId(), vmsSubsystemId, replaceSpongeServiceTaskId, 
                        DEFAULT_VMS_ORDNUM, OLD_RECOMMENDED_INTERVAL, frequencyUnitId, 
                        installationId, teamId, userId);
                this.insertQuotationParts.add(newQuotationPart);
            }
        });
        LOGGER.warn("prepareInsertQuotationParts(): size=" + insertQuotationParts.size());
        insertQuotationParts.forEach(quotationPart -> LOGGER.warn(quotationPart.toString()));
    }

    /**
     * Check all required fields.
     * All fields must be greater than zero.
     * 
     * @return boolean
     */
    private boolean isValidateFields() {
        // Zero is what an id keeps when its lookup finds no row; for example, a missing Days
        // translation leaves frequencyUnitId at 0, and the task makes no changes.
        return spongePartId > 0 && vmsGropingId > 0 && replaceSpongeServiceTaskId > 0 && vmsSubsystemId > 0
                && frequencyUnitId > 0;
    }

}
