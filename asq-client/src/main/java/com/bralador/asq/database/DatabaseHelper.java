/*
 * Prepares and protects the client's embedded Derby database. It places the Derby home under the
 * user's home directory, decides whether this is an installation's first run, and manages the
 * credentials the session uses to connect. The expected order is initializeDerbyHome, then
 * defineInitialRun, then checkInstallation, because checkInstallation reads the static initialRun
 * flag that stays false until defineInitialRun sets it. secureDatabase writes a credentials file,
 * switches the database to built-in authentication, and reloads the file through
 * initializeDerbyUser so that UserSession holds the new credentials.
 */
package com.bralador.asq.database;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.ActivationService;
import com.bralador.asq.client.service.DatabaseService;
import com.bralador.asq.client.util.PropertiesUtil;
import com.bralador.asq.client.util.SecurityHelper;
import com.bralador.asq.database.entities.Installation;
import com.bralador.asq.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class DatabaseHelper.
 *
 */
public final class DatabaseHelper {

        /** The Constant LOGGER. */
        private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseHelper.class);

        /** Derby's properties. */
        public static final String DERBY_SYSTEM_HOME = "derby.system.home";
        /** The Constant DERBY_AUTH_REQUIRED. */
        private static final String DERBY_AUTH_REQUIRED = "derby.connection.requireAuthentication";
        /** The Constant DERBY_AUTH_PROVIDER. */
        private static final String DERBY_AUTH_PROVIDER = "derby.authentication.provider";
        /** The Constant DERBY_CONNECTION_MODE. */
        private static final String DERBY_CONNECTION_MODE = "derby.database.defaultConnectionMode";
        /** The Constant DERBY_FULL_ACCESS_USERS. */
        private static final String DERBY_FULL_ACCESS_USERS = "derby.database.fullAccessUsers";
        /** The Constant DERBY_PROPERTIES_ONLY. */
        private static final String DERBY_PROPERTIES_ONLY = "derby.database.propertiesOnly";
        /** The Constant DERBY_SEQUENCE_PREALLOCATOR. */
        private static final String DERBY_SEQUENCE_PREALLOCATOR = "derby.language.sequence.preallocator";
        /** The Constant DERBY_DEFAULT_USER. */
        private static final String DERBY_DEFAULT_USER = "derby.user.";
        /** The Constant DERBY_CREDENTIALS_FILE. */
        private static final String DERBY_CREDENTIALS_FILE = "asq.properties";

        /** The Constant DERBY_PROPERTY_USER. */
        private static final String DERBY_PROPERTY_USER = "derby.username";
        /** The Constant DERBY_PROPERTY_SECURITY. */
        private static final String DERBY_PROPERTY_SECURITY = "derby.password";

        /** true in case ASQ is run for the first time. */
        private static boolean initialRun;

        /**
         * Instantiates a new database helper class. Forbidden constructor.
         *
         */
        private DatabaseHelper() {
        }

        /**
         * Initialize derby home.
         *
         * @param databasePath
         *                relative path from user home dir
         */
        public static void initializeDerbyHome(String databasePath) {
                // databasePath is appended without a separator, so it must start with one. For
                // example, a user.home of "/home/u" plus "/db" gives "/home/u/db". Derby reads
                // this property when it boots, so it must be set before then.
                String userHome = System.getProperty("user.home") + databasePath;
                System.setProperty(DERBY_SYSTEM_HOME, userHome);
                LOGGER.debug("Initialized property {} to {}", DERBY_SYSTEM_HOME, userHome);
        }

        /**
         * Initialize derby home.
         */
        public static void initializeDerbyHome() {
                // This default places the database in a hidden ".asq" folder directly under the
                // user's home directory.
                String userHome = System.getProperty("user.home") + "/.asq";
                System.setProperty(DERBY_SYSTEM_HOME, userHome);
                LOGGER.debug("Initialized property {} to {}", DERBY_SYSTEM_HOME, userHome);
        }

        /**
         * Checks if is initial run.
         *
         * @return true, if is initial run
         */
        public static boolean isInitialRun() {
                // Reports false until defineInitialRun has run, because that method is the only
                // writer of the static field.
                return initialRun;
        }

        /**
         * In case the installation has no installation id this is the first run of a new installation.
         *
         * @return true, if initial run
         */
        public static boolean defineInitialRun() {
                // The installation must be loaded into UserSession first, because the check reads
                // the session's copy. A null installation id marks a fresh installation.
                setInstallationToUserSession();
                initialRun = UserSession.getInstance().getInstallation().getInstallationId() == null;
                return initialRun;
        }

        /**
         * Sets the installation to user session.
         */
        private static void setInstallationToUserSession() {
                // A new ActivationService is created on every call, and its current Installation
                // is handed to UserSession.
                ActivationService activationService = new ActivationService();
                Installation installation = activationService.getInstallation();
                UserSession.getInstance().setInstallation(installation);

        }

        /**
         * In case of an initial run it generates an installationId and sets it.
         * In case it is no initial run the installation id of the user session is checked.
         *
         * @return true, if the installation id is valid
         */
        public static boolean checkInstallation() {
                // On a first run, the generated id is only set on the session's Installation
                // object, and true is returned without any validation. Nothing in this method
                // stores the id elsewhere.
                if (initialRun) {
                        String installationId = SecurityHelper.generateInstallationId();
                        UserSession.getInstance().getInstallation().setInstallationId(installationId);
                        return true;
                } else {
                        // On later runs, validity rests entirely on
                        // SecurityHelper.checkInstallationId applied to the stored id.
                        return SecurityHelper.checkInstallationId(UserSession.getInstance().getInstallation()
                                        .getInstallationId());
                }
        }

        /**
         * Loads the credentials for an authenticated derby connection from the credentials file, if present.
         */
        public static void initializeDerbyUser() {
                FileInputStream fis = null;
                try {
                        // This relies on initializeDerbyHome having set the property. If it is
                        // unset, the null parent makes File resolve DERBY_CREDENTIALS_FILE against
                        // the working directory.
                        String derbyHome = System.getProperty(DatabaseHelper.DERBY_SYSTEM_HOME);
                        File asqPropertiesFile = new File(derbyHome, DERBY_CREDENTIALS_FILE);
                        // A missing file is not an error. The session credentials are simply left
                        // untouched, which is the state before secureDatabase has ever run.
                        if (asqPropertiesFile.exists()) {
                                fis = new FileInputStream(asqPropertiesFile);
                                PropertiesUtil.load(fis);

                                String username = PropertiesUtil.getPropertyAsString(DERBY_PROPERTY_USER);
                                String password = PropertiesUtil.getPropertyAsString(DERBY_PROPERTY_SECURITY);

                                // The file stores the password Base64-encoded, and it is decoded
                                // back to text here, mirroring the encoding in secureDatabase.
                                UserSession.getInstance().getDerbyCredentials().put("username", username);
                                UserSession.getInstance().getDerbyCredentials().put(
                                        "password",
                                        StringUtils.byteArrayToString(Base64.getDecoder().decode(password)));
                        }
                } catch (Exception e) {
                        // Any failure, such as malformed Base64, is logged and swallowed. The
                        // username may already be in the session when the password step fails.
                        LOGGER.error(e.getMessage(), e);
                } finally {
                        if (fis != null) {
                                try {
                                        fis.close();
                                } catch (IOException e) {
                                        LOGGER.error(e.getMessage(), e);
                                }
                        }
                }

        }

        /**
         * Secures the derby database including all schemas.
         *
         * @param username
         *                the name of the user
         * @param password
         *                the new password
         */
        public static void secureDatabase(String username, String password) {
                FileOutputStream fos = null;
                try {
                        String derbyHome = System.getProperty(DatabaseHelper.DERBY_SYSTEM_HOME);
                        String derbyUsername = derbyUsername(username);
                        File asqPropertiesFile = new File(derbyHome, DERBY_CREDENTIALS_FILE);

                        // FileOutputStream replaces any existing credentials file, so the previous
                        // username and password are lost from this point, even if a later step
                        // throws.
                        fos = new FileOutputStream(asqPropertiesFile);

                        Properties properties = new Properties();
                        properties.put(DERBY_PROPERTY_USER, derbyUsername);
                        // The password is stored as Base64 of its UTF-8 bytes, so
                        // initializeDerbyUser can restore the exact string.
                        properties.put(DERBY_PROPERTY_SECURITY, Base64.getEncoder().encodeToString(
                                password.getBytes("UTF-8")));
                        properties.store(fos, "ASQ 3.0 Properties");
                        fos.flush();

                        DatabaseService databaseService = new DatabaseService();
                        // The Derby properties are set only after the file is written. If one of
                        // these calls throws, the file already holds the new credentials while the
                        // database may be only partly configured.
                        databaseService.setDatabaseProperty(DERBY_AUTH_REQUIRED, "true");
                        databaseService.setDatabaseProperty(DERBY_AUTH_PROVIDER, "BUILTIN");

                        // Set full access and derby properties only users
                        databaseService.setDatabaseProperty(DERBY_DEFAULT_USER + derbyUsername, password);
                        // The account listed in fullAccessUsers is the same one given a password
                        // just above. With the default mode set to noAccess, other users are
                        // denied access.
                        databaseService.setDatabaseProperty(DERBY_CONNECTION_MODE, "noAccess");
                        databaseService.setDatabaseProperty(DERBY_FULL_ACCESS_USERS, derbyUsername);
                        // propertiesOnly makes Derby use only these database-level settings and
                        // ignore system-wide ones.
                        databaseService.setDatabaseProperty(DERBY_PROPERTIES_ONLY, "true");

                        // Preallocate only 1 entry for sequences
                        databaseService.setDatabaseProperty(DERBY_SEQUENCE_PREALLOCATOR, "1");

                        // Rereads the file just written so that UserSession receives the
                        // credentials. The output stream is still open at this point and is closed
                        // only in finally.
                        initializeDerbyUser();
                } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                        // Unlike initializeDerbyUser, which swallows failures, this method logs
                        // them and rethrows them as IllegalStateException.
                        throw new IllegalStateException("Securing the database failed: " + e.getMessage(), e);
                } finally {
                        if (fos != null) {
                                try {
                                        fos.close();
                                } catch (IOException e) {
                                        LOGGER.error(e.getMessage(), e);
                                }
                        }
                }
        }

        /**
         * Convert a user name into a derby user name by replacing '.' by '_', and prepending 'ext' if it starts with a digit.
         *
         * @param username user name
         * @return the derby user name
         */
        public static String derbyUsername(String username) {
                // For example, "a.b" becomes "a_b", and "1.x" becomes "1_x" and then "ext1_x". An
                // empty name throws StringIndexOutOfBoundsException at charAt(0), and a null name
                // throws NullPointerException.
                String result = username.replace(".", "_");
                if (Character.isDigit(result.charAt(0))) {
                        result = "ext" + result;
                }
                return result;
        }

        /**
         * Add parameters for the sql query.
         *
         * @param preparedStatement
         *                the prepared statement
         * @param object
         *                the parameter value
         * @param position
         *                the parameter position
         * @return the next parameter position
         * @throws SQLException
         *                 if setting the parameter fails
         */
        public static int addParameterToPreparedStatement(PreparedStatement preparedStatement, Object object,
                        int position)
                        throws SQLException {
                // The order of the instanceof checks selects the typed setter. Any other type,
                // including null, falls through to setObject.
                if (object instanceof Long) {
                        preparedStatement.setLong(position, (Long) object);
                } else if (object instanceof Integer) {
                        preparedStatement.setInt(position, (Integer) object);
                } else if (object instanceof BigDecimal) {
                        preparedStatement.setBigDecimal(position, (BigDecimal) object);
                } else if (object instanceof String) {
                        preparedStatement.setString(position, (String) object);
                } else if (object instanceof Boolean) {
                        preparedStatement.setBoolean(position, (Boolean) object);
                } else if (object instanceof Timestamp) {
                        preparedStatement.setTimestamp(position, (Timestamp) object);
                } else {
                        preparedStatement.setObject(position, object);
                }
                // Returning position + 1 lets callers chain bindings. For example, starting at 1,
                // binding a String returns 2, so the next value goes to index 2.
                position++;
                return position;
        }

}
