package com.bralador.asq.client.admin;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqDbControl;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.internationalization.ResourceBundles;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.UserService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.database.cache.ApplicationCache;
import com.bralador.asq.client.util.PropertiesUtil;
import com.bralador.asq.client.web.service.LicenseService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.entities.Language;
import com.bralador.asq.database.liquibase.LiquibaseInitializer;
import com.bralador.asq.stubs.StandInServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * The program as it stands after its start, for the tests of the administration, price, liner
 * guide and dashboard jobs: a fresh user home, the stand-in server in-process on a free port, the
 * Spring context and Liquibase, the activation of anna.berg and the first data load (sync
 * operation 1). Done once per JVM, as the context, the session and the Derby home are.
 */
public final class SignedInClient {

    private static Path home;

    private SignedInClient() {
    }

    /** Starts the program once and signs anna.berg in; later calls return the same home. */
    public static synchronized Path start() throws Exception {
        if (home != null) {
            return home;
        }
        home = Files.createTempDirectory("asq-home");
        System.setProperty("user.home", home.toString());

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path data = Files.isDirectory(Path.of("../stubs/data")) ? Path.of("../stubs/data") : Path.of("stubs/data");
        StandInServer.main(new String[] {"stub.port=" + port, "stub.data=" + data.toAbsolutePath(),
            "stub.state=" + home.resolve("stand-in-state")});

        CountDownLatch fx = new CountDownLatch(1);
        try {
            Platform.startup(fx::countDown);
            fx.await();
        } catch (IllegalStateException started) {
            // the toolkit runs already
        }
        Platform.setImplicitExit(false);

        // MainApp.init and start
        try (InputStream in = SignedInClient.class.getResourceAsStream("/spring/asq.properties")) {
            PropertiesUtil.load(in);
        }
        DatabaseHelper.initializeDerbyHome(PropertiesUtil.getPropertyAsString("database.directory"));
        DatabaseHelper.initializeDerbyUser();
        UserSession.getInstance().setActiveLocale(new AsqLocale(new Language(Long.valueOf(1), "en")));
        ApplicationContext.getBean(LiquibaseInitializer.class).initializeSpringStyle();
        // The client reads the server's address from this bean on every call.
        AsqConfiguration configuration = ApplicationContext.getBean(AsqConfiguration.class);
        configuration.setRestBaseUrl("http://127.0.0.1:" + port + "/apa");
        configuration.setPingUrl("http://127.0.0.1:" + port + "/apa/ping");
        ResourceBundle.getBundle(ResourceBundles.TRANSLATIONS.getBundleName(), AsqLocale.DEFAULT_LOCALE, new AsqDbControl());
        DatabaseHelper.defineInitialRun();
        if (!DatabaseHelper.checkInstallation()) {
            throw new IllegalStateException("installation not valid");
        }

        // ActivationController.applyCode, then UiInitializer.loginUser
        SyncService syncService = ApplicationContext.getBean(SyncService.class);
        ExecutionResult activated = syncService.activate("anna.berg", "Milk-2024", "ASQ-7F3K-9QXD");
        if (!activated.isSuccessful()) {
            throw new IllegalStateException("activation failed: " + activated.getNotificationDetails());
        }
        syncService.setupUserEnvironment(UserSession.getInstance().getActiveUser());
        // TermsOfUseController: the licences, then the agreement
        ApplicationContext.getBean(LicenseService.class).synchronizeLicenses(UserSession.getInstance().getSessionToken());
        ApplicationContext.getBean(UserService.class).updateAgreementAccepted(UserSession.getInstance().getActiveUser());

        // SyncController.initData (operation 1) and its success handler
        ExecutionResult init = syncService.init();
        if (!init.isSuccessful()) {
            throw new IllegalStateException("first data load failed: " + init.getMessages());
        }
        UserSession.getInstance().setOnlineFirstRun(false);
        ApplicationContext.getBean(PreferenceService.class).saveOnlineFirstRunPreference();
        ApplicationContext.getBean(LiquibaseInitializer.class).runChangeLog("database/asq-local-db-load-metadata.xml");
        ApplicationCache.getInstance().resetCache();
        ApplicationContext.getBean(ApplicationService.class).loadApplicationPreferences();
        return home;
    }

    /** Runs a task of the program on the calling thread and hands back its result or its failure. */
    public static <T> T run(Task<T> task) throws Exception {
        task.run();
        return task.get();
    }
}
