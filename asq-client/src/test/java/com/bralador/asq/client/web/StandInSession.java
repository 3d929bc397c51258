/*
 * Builds one shared client environment per JVM for the test classes. A temporary directory becomes
 * user.home, and StandInServer's data tree is copied under it and served. Every setting that names
 * the fixed server address is overridden as a system property with the server's port, and this
 * happens before the Spring context and the Derby database start. The entry points are layered:
 * loaded calls activated, which calls started. Each does its work once, guarded respectively by
 * home, by the user row in the database and by the loaded flag. All are synchronized on the class,
 * so concurrent callers wait for one setup rather than running it twice.
 */
package com.bralador.asq.client.web;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqDbControl;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.internationalization.ResourceBundles;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.PropertiesUtil;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.liquibase.LiquibaseInitializer;
import com.bralador.asq.stubs.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.application.Platform;

/**
 * Test support for the client's jobs against the stand-in server: a fresh temporary user home, the
 * stand-in for the remote server (stubs/) started in-process on a free port with a copy of its
 * data, and the client's Spring context and local database started as {@code MainApp} starts
 * them. {@link #activated()} adds the sample user activated and signed in as the activation screen
 * does it, {@link #loaded()} the first data load as the synchronize window does it.
 * <p>
 * The Spring context, the Derby engine and the user session belong to the whole JVM, so there is
 * one session per JVM: each step runs once and later calls return at once. Test classes that need
 * a fresh home of their own must therefore run in a JVM of their own.
 */
public final class StandInSession {

    /** A sample user of stubs/data/users.json. */
    public static final String USERNAME = "anna.berg";
    /**
     * The credentials and code that activated passes to SyncService.activate. Tests use them
     * directly for login and activation checks.
     */
    public static final String PASSWORD = "Milk-2024";
    public static final String ACTIVATION_CODE = "ASQ-7F3K-9QXD";

    /** The address the client's settings name for the remote server. */
    private static final String SETTINGS_HOST = "127.0.0.1:18080";

    /**
     * home doubles as the started-once flag: it is null until started has created the directory.
     */
    private static Path home;
    private static Path data;
    /**
     * data and state are passed to every new StandInServer, so stopping and restarting the server
     * keeps what it stored.
     */
    private static Path state;
    /**
     * Starts as 0, which the first startServer passes on. Afterwards it holds server.port(), so a
     * restart asks for the same port.
     */
    private static int port;
    private static StandInServer server;
    private static boolean loaded;

    private StandInSession() {
    }

    /**
     * Fresh user home, the stand-in, the Spring context and the local database, up to the
     * installation check of the program's start.
     */
    public static synchronized void started() throws Exception {
        // Later calls return here, so any test class in the same JVM shares this home and server.
        if (home != null) {
            return;
        }
        home = Files.createTempDirectory("asq-home");
        // user.home is set before the Derby home is placed under it below.
        System.setProperty("user.home", home.toString());
        data = home.resolve("stand-in/data");
        state = home.resolve("stand-in/state");
        copy(standInData(), data);
        // The server must start before the settings are rewritten, because the rewrite uses the
        // port it reports.
        startServer();
        pointSettingsAtStandIn();

        // With implicit exit off, the JavaFX runtime stays up when no window is open.
        // Platform.startup throws IllegalStateException if the toolkit is already running, and
        // that case is accepted.
        Platform.setImplicitExit(false);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyRunning) {
            // the toolkit of an earlier session in this JVM
        }

        // As MainApp.init: the Derby home under the user's home and the stored credentials.
        try (InputStream in = StandInSession.class.getResourceAsStream("/spring/asq.properties")) {
            // The client's settings are loaded before database.directory is read from them for the
            // Derby home.
            PropertiesUtil.load(in);
        }
        DatabaseHelper.initializeDerbyHome(PropertiesUtil.getPropertyAsString("database.directory"));
        DatabaseHelper.initializeDerbyUser();

        // As MainApp.start: locale, database, translations bundle, installation check.
        UserSession.getInstance().setActiveLocale(new AsqLocale(new Language(Long.valueOf(1), "en")));
        ApplicationContext.getBean(LiquibaseInitializer.class).initializeSpringStyle();
        // The translations bundle is requested only after the Liquibase change sets have run.
        ResourceBundle.getBundle(ResourceBundles.TRANSLATIONS.getBundleName(), AsqLocale.DEFAULT_LOCALE, new AsqDbControl());
        DatabaseHelper.defineInitialRun();
        // A failed installation check ends the setup with an IllegalStateException.
        if (!DatabaseHelper.checkInstallation()) {
            throw new IllegalStateException("Installation not valid");
        }
    }

    /** {@link #started()}, then the sample user activated and signed in, as ActivationController does it. */
    public static synchronized void activated() throws Exception {
        started();
        // An existing local user shows that activation already happened in this database, so
        // neither activation nor securing is repeated.
        if (ApplicationContext.getBean(UserService.class).findByUsername(USERNAME) != null) {
            return;
        }
        ExecutionResult result = ApplicationContext.getBean(SyncService.class).activate(USERNAME, PASSWORD, ACTIVATION_CODE);
        if (!result.isSuccessful()) {
            throw new IllegalStateException("Activation refused: " + result);
        }
        // The database is secured with the same credentials the activation used.
        DatabaseHelper.secureDatabase(USERNAME, PASSWORD);
    }

    /**
     * {@link #activated()}, then the first data load as the synchronize window's first run does
     * it: the full master data, then the change log that works on the loaded metadata.
     */
    public static synchronized void loaded() throws Exception {
        activated();
        if (loaded) {
            return;
        }
        // As the main screen opens: its bundle becomes the application's.
        ApplicationContext.getBean(ApplicationService.class).setResourceBundle(ResourceBundleHelper.getInstance().obtainSystemBundle());
        // The first load runs only when the user has never synced. Otherwise just the flag is set.
        if (UserSession.getInstance().getActiveUser().getLastSyncDate() == null) {
            ExecutionResult result = ApplicationContext.getBean(SyncService.class).init();
            if (!result.isSuccessful()) {
                throw new IllegalStateException("First data load failed: " + result);
            }
            // The metadata change log runs after init because it works on the master data init
            // loaded. The cache is then reset so later reads see the new rows.
            ApplicationContext.getBean(LiquibaseInitializer.class).runChangeLog("database/asq-local-db-load-metadata.xml");
            ApplicationCache.getInstance().resetCache();
        }
        loaded = true;
    }

    /** The stand-in's data files (a copy): a master-data file touched later is a published update. */
    public static Path data() {
        // Null until started has run.
        return data;
    }

    /** Stops the stand-in; {@link #startServer()} starts it again on the same port with the same state. */
    public static synchronized void stopServer() {
        // Clears server so startServer builds a new instance. The files under data and state stay
        // on disk.
        server.stop();
        server = null;
    }

    /** Starts the stand-in (again) on the session's port, keeping the user's data it stored. */
    public static synchronized void startServer() throws IOException {
        // On the first call port is 0, and later it is the port the previous instance used.
        server = new StandInServer(port, data, state);
        server.start();
        port = server.port();
    }

    /** Every setting that names the remote server names the stand-in's port instead. */
    private static void pointSettingsAtStandIn() throws IOException {
        // The settings file is read raw from the classpath here, only to find the values that
        // contain the fixed host.
        Properties settings = new Properties();
        try (InputStream in = StandInSession.class.getResourceAsStream("/spring/asq.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            // Only values that contain the fixed host and port change. The rest of each value,
            // such as a URL path after the host, is kept.
            if (value.contains(SETTINGS_HOST)) {
                System.setProperty(key, value.replace(SETTINGS_HOST, "127.0.0.1:" + port));
            }
        }
        // The CET project download names its port in a setting of its own.
        System.setProperty("rest.cet.external.import.port", String.valueOf(port));
    }

    private static Path standInData() {
        // The path is relative to the working directory: ../stubs/data when tests run from the
        // module directory, otherwise stubs/data from the project root.
        Path fromModule = Path.of("../stubs/data");
        return Files.isDirectory(fromModule) ? fromModule : Path.of("stubs/data");
    }

    private static void copy(Path from, Path to) throws IOException {
        // Files.walk yields the root first and each directory before its contents, so targets are
        // created before files are copied into them. The root relativizes to an empty path, which
        // resolves to the target itself.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Going through toString lets the relative path resolve against the target even if
                // the two paths belong to different file systems.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }
}
