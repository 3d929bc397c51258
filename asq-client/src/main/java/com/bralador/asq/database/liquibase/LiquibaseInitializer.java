/*
 * Prepares the local Derby database. initializeSpringStyle first makes sure the data source's
 * schema exists, using a direct JDBC connection, then runs the master change log. It runs the log
 * through a fresh SpringLiquibase bound to the autowired data source and resource loader, and
 * runChangeLog can also be called alone for later change logs. Failures become the program's own
 * exceptions: a database already booted elsewhere raises DatabaseInUseException, a held Liquibase
 * lock raises DatabaseLockedException, and any other SQL failure during schema creation raises
 * DatabaseSetupException.
 */
package com.bralador.asq.database.liquibase;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.database.AsqDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import liquibase.exception.LiquibaseException;
import liquibase.exception.LockException;
import liquibase.integration.spring.SpringLiquibase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

/**
 * Creates and updates the local database with Liquibase, through the data source of the Spring
 * context. MainApp runs the master change log at every start; SyncController runs the change log
 * that follows the initial load of the metadata.
 */
@Component
public class LiquibaseInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(LiquibaseInitializer.class);

    /** The master change log of the local database (classpath). */
    private static final String CHANGE_LOG = "database/asq-local-db-changelog.xml";

    /** Derby's SQL state when another Derby instance has already booted the database. */
    private static final String DATABASE_IN_USE_STATE = "XSDB6";

    /**
     * Reads Derby's system catalog, where unquoted schema names are stored upper-cased. That is
     * why the bound name is upper-cased first.
     */
    private static final String SELECT_SCHEMA_SQL = "SELECT COUNT(*) FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ?";

    @Autowired
    private AsqDataSource dataSource;

    @Autowired
    private ResourceLoader resourceLoader;

    /**
     * Creates the schema if it is missing and brings the database up to the master change log.
     */
    public void initializeSpringStyle() throws LiquibaseException, DatabaseInUseException, DatabaseSetupException,
            DatabaseLockedException {
        // The order matters: the change log runs through the data source, which needs the schema
        // to exist already.
        createSchema();
        runChangeLog(CHANGE_LOG);
    }

    /**
     * Runs the change sets of the given classpath change log that have not run yet.
     */
    public void runChangeLog(String changeLog) throws LiquibaseException, DatabaseLockedException {
        LOGGER.info("Running change log {}", changeLog);
        // A new instance is built on every call. afterPropertiesSet is what actually runs the
        // pending change sets here, since Spring does not manage this instance.
        SpringLiquibase liquibase = new SpringLiquibase();
        liquibase.setDataSource(dataSource);
        liquibase.setResourceLoader(resourceLoader);
        liquibase.setChangeLog("classpath:" + changeLog);
        try {
            liquibase.afterPropertiesSet();
        } catch (LiquibaseException ex) {
            // The lock exception may be wrapped, so the whole cause chain is searched. Any other
            // Liquibase failure is rethrown unchanged.
            if (isLocked(ex)) {
                // Only the message is carried over; the original exception is not attached as the
                // cause.
                throw new DatabaseLockedException(ex.getMessage());
            }
            throw ex;
        }
    }

    /**
     * The data source sets the schema on every connection it hands out, so the schema has to exist
     * before the first one: it is created on a connection of its own, with the credentials the
     * data source would use.
     */
    private void createSchema() throws DatabaseInUseException, DatabaseSetupException {
        String schemaName = dataSource.getSchemaName().toUpperCase();
        // Session credentials are used only as a complete pair. If either one is missing, both
        // come from the data source, never one from each.
        String username = UserSession.getInstance().getDerbyCredentials().get("username");
        String password = UserSession.getInstance().getDerbyCredentials().get("password");
        if (username == null || password == null) {
            username = dataSource.getUsername();
            password = dataSource.getPassword();
        }

        try (Connection connection = DriverManager.getConnection(dataSource.getUrl(), username, password);
                PreparedStatement ps = connection.prepareStatement(SELECT_SCHEMA_SQL)) {
            ps.setString(1, schemaName);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always yields exactly one row, so the result of next is not checked.
                rs.next();
                if (rs.getInt(1) == 0) {
                    LOGGER.info("Creating schema {}", schemaName);
                    try (Statement statement = connection.createStatement()) {
                        // The name is concatenated into the statement because a DDL identifier
                        // cannot be a bound parameter. It is taken from dataSource.getSchemaName.
                        statement.execute("CREATE SCHEMA " + schemaName);
                    }
                }
            }
        } catch (SQLException ex) {
            // A database already booted elsewhere is reported as its own exception so the caller
            // can tell it apart. Any other failure is logged with its stack trace before being
            // wrapped.
            if (isInUse(ex)) {
                throw new DatabaseInUseException(ex.getMessage());
            }
            LOGGER.error(ex.getMessage(), ex);
            throw new DatabaseSetupException(ex.getMessage());
        }
    }

    private static boolean isInUse(SQLException ex) {
        // Derby can chain several SQLExceptions through getNextException, and the matching state
        // may sit on any of them, not only the first.
        for (SQLException next = ex; next != null; next = next.getNextException()) {
            if (DATABASE_IN_USE_STATE.equals(next.getSQLState())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocked(Throwable ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof LockException) {
                return true;
            }
        }
        return false;
    }
}
