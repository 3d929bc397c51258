package com.bralador.asq.client.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqDbControl;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.internationalization.ResourceBundles;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.PropertiesUtil;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.liquibase.LiquibaseInitializer;
import com.bralador.asq.stubs.StandInServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * The program as it stands after a user's first start, for the customer, team and backup jobs:
 * a fresh temporary user home, the stand-in server (stubs/) in-process on a free port, the Spring
 * context and Liquibase as MainApp starts them, anna.berg activated (ActivationController) and
 * the first data load (synchronize operation 1). Done once per JVM, as the context, the session
 * and the Derby home are.
 */
public final class SiteSession {

    public static final String USERNAME = "anna.berg";
    public static final String PASSWORD = "Milk-2024";

    /** The address the client's settings name for the remote server. */
    private static final String SETTINGS_HOST = "127.0.0.1:18080";

    private static Path home;

    private SiteSession() {
    }

    /** Starts the program once and signs anna.berg in; later calls return the same home. */
    public static synchronized Path open() throws Exception {
        if (home != null) {
            return home;
        }
        Path dir = Files.createTempDirectory("asq-home");
        System.setProperty("user.home", dir.toString());
        // Failed database tasks log instead of opening the error dialog of the main window.
        System.setProperty("java.awt.headless", "true");

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path data = Files.isDirectory(Path.of("../stubs/data")) ? Path.of("../stubs/data") : Path.of("stubs/data");
        StandInServer.main(new String[] {"stub.port=" + port, "stub.data=" + data.toAbsolutePath(),
            "stub.state=" + dir.resolve("stand-in-state")});
        // Every setting that names the remote server names the stand-in instead (system
        // properties win over asq.properties).
        Properties settings = new Properties();
        try (InputStream in = SiteSession.class.getResourceAsStream("/spring/asq.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            if (value.contains(SETTINGS_HOST)) {
                System.setProperty(key, value.replace(SETTINGS_HOST, "127.0.0.1:" + port));
            }
        }
        System.setProperty("rest.cet.external.import.port", String.valueOf(port));

        CompletableFuture<Void> fx = new CompletableFuture<>();
        try {
            Platform.startup(() -> fx.complete(null));
        } catch (IllegalStateException alreadyStarted) {
            fx.complete(null);
        }
        fx.get(30, TimeUnit.SECONDS);
        Platform.setImplicitExit(false);

        // MainApp.init and start
        try (InputStream in = SiteSession.class.getResourceAsStream("/spring/asq.properties")) {
            PropertiesUtil.load(in);
        }
        DatabaseHelper.initializeDerbyHome(PropertiesUtil.getPropertyAsString("database.directory"));
        DatabaseHelper.initializeDerbyUser();
        UserSession.getInstance().setActiveLocale(new AsqLocale(new Language(Long.valueOf(1), "en")));
        ApplicationContext.getBean(LiquibaseInitializer.class).initializeSpringStyle();
        ResourceBundle.getBundle(ResourceBundles.TRANSLATIONS.getBundleName(), AsqLocale.DEFAULT_LOCALE, new AsqDbControl());
        DatabaseHelper.defineInitialRun();
        if (!DatabaseHelper.checkInstallation()) {
            throw new IllegalStateException("installation not valid");
        }

        // ActivationController, then UiInitializer.loginUser and the first data load
        SyncService syncService = ApplicationContext.getBean(SyncService.class);
        check(syncService.activate(USERNAME, PASSWORD, "ASQ-7F3K-9QXD"), "activation");
        DatabaseHelper.secureDatabase(USERNAME, PASSWORD);
        syncService.setupUserEnvironment(UserSession.getInstance().getActiveUser());
        check(syncService.init(), "first data load");
        ApplicationContext.getBean(LiquibaseInitializer.class).runChangeLog("database/asq-local-db-load-metadata.xml");
        ApplicationCache.getInstance().resetCache();
        bean(ApplicationService.class).loadApplicationPreferences();
        bean(ApplicationService.class).saveLastBackupTimestamp();
        home = dir;
        return home;
    }

    public static <T> T bean(Class<T> type) {
        return ApplicationContext.getBean(type);
    }

    /** The translations the program's screens read. */
    public static ResourceBundle bundle() {
        return ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    /** A customer saved as the customer edit pane and synchronize operation 11 save it. */
    public static Customer newCustomer(String name) throws Exception {
        SiteService siteService = bean(SiteService.class);
        Customer customer = siteService.createCustomer();
        customer.setCustomerName(name);
        customer.addContact().setContactLastName("Berg");
        siteService.insertOrUpdateCustomer(customer);
        ExecutionResult result = new ExecutionResult();
        bean(LocalDataSyncService.class).processCustomer(result, customer);
        check(result, "customer save");
        return customer;
    }

    /** Runs a task on a worker thread, as the database executor does, and returns its value. */
    public static <T> T run(Task<T> task) throws Exception {
        Thread thread = new Thread(task, "test-task");
        thread.setDaemon(true);
        thread.start();
        T value = task.get(120, TimeUnit.SECONDS);
        onFx(() -> null);
        return value;
    }

    /** Runs on the FX thread and waits for the answer. */
    public static <T> T onFx(Callable<T> callable) throws Exception {
        CompletableFuture<T> answer = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                answer.complete(callable.call());
            } catch (Throwable e) {
                answer.completeExceptionally(e);
            }
        });
        return answer.get(60, TimeUnit.SECONDS);
    }

    public static void check(ExecutionResult result, String what) {
        if (!result.isSuccessful()) {
            throw new IllegalStateException(what + " failed: " + result.getNotification() + " / "
                + result.getNotificationDetails());
        }
    }
}
