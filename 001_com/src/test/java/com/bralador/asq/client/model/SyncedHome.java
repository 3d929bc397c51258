package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.util.PropertiesUtil;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.DatabaseHelper;
import com.bralador.asq.database.entities.Customer;
import com.bralador.asq.database.liquibase.LiquibaseInitializer;
import com.bralador.asq.stubs.StandInServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * A fresh user home whose database the program filled by its own first run: the stand-in server
 * started in-process, activation of the sample user, then the first data load (job 6) as
 * SyncController.initData runs it. Shared by the tests of one JVM.
 */
public final class SyncedHome {

    public static final String USERNAME = "anna.berg";

    private static Path home;

    private SyncedHome() {
    }

    /** Opens the synced home once per JVM and returns it. */
    public static synchronized Path open() throws Exception {
        if (home != null) {
            return home;
        }
        Path dir = Files.createTempDirectory("asq-home");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The client's settings point at the stand-in (system properties win over asq.properties).
        System.setProperty("rest.apa.base.url", "http://127.0.0.1:" + port + "/apa");
        System.setProperty("apa.service.ping.url", "http://127.0.0.1:" + port + "/apa/ping");
        StandInServer.main(new String[] {"stub.port=" + port, "stub.data=../stubs/data",
            "stub.state=" + dir.resolve("server-state")});

        // As MainApp.init and start.
        System.setProperty("user.home", dir.toString());
        try (InputStream in = SyncedHome.class.getResourceAsStream("/spring/asq.properties")) {
            PropertiesUtil.load(in);
        }
        DatabaseHelper.initializeDerbyHome(PropertiesUtil.getPropertyAsString("database.directory"));
        DatabaseHelper.initializeDerbyUser();
        startFx();
        ApplicationContext.getBean(LiquibaseInitializer.class).initializeSpringStyle();
        DatabaseHelper.defineInitialRun();
        DatabaseHelper.checkInstallation();

        // Activation (job 1), then the first data load (job 6).
        SyncService syncService = ApplicationContext.getBean(SyncService.class);
        ExecutionResult activated = syncService.activate(USERNAME, "Milk-2024", "ASQ-7F3K-9QXD");
        check(activated, "activation");
        DatabaseHelper.secureDatabase(USERNAME, "Milk-2024");
        check(syncService.init(), "first data load");
        ApplicationContext.getBean(LiquibaseInitializer.class).runChangeLog("database/asq-local-db-load-metadata.xml");
        com.bralador.asq.database.cache.ApplicationCache.getInstance().resetCache();
        home = dir;
        return home;
    }

    /** The translations the program's screens read. */
    public static ResourceBundle bundle() {
        return ResourceBundleHelper.getInstance().obtainSystemBundle();
    }

    /** A customer saved as CustomerEditPane and op 11 save it, read back as the customer list reads it. */
    public static Customer newCustomer(String name) throws Exception {
        SiteService siteService = ApplicationContext.getBean(SiteService.class);
        Customer customer = siteService.createCustomer();
        customer.setCustomerName(name);
        siteService.insertOrUpdateCustomer(customer);
        ExecutionResult result = new ExecutionResult();
        ApplicationContext.getBean(LocalDataSyncService.class).processCustomer(result, customer);
        check(result, "customer save");
        return ApplicationContext.getBean(com.bralador.asq.client.service.site.CustomerService.class)
            .getFullCustomer(customer.getId());
    }

    /**
     * Runs a task on its own thread as the panes do, waits for it and for what it posted to the FX
     * thread, and returns its value.
     */
    public static <T> T run(javafx.concurrent.Task<T> task) throws Exception {
        new Thread(task).start();
        T value = task.get(120, TimeUnit.SECONDS);
        onFx(() -> { });
        return value;
    }

    /** Calculates and saves a quotation as the panes do (SaveQuotationTask), then checks the save. */
    public static void save(QuotationModel quotation, QuotationModel parent) throws Exception {
        com.bralador.asq.client.ui.task.SaveQuotationTask task =
            new com.bralador.asq.client.ui.task.SaveQuotationTask("saving quotation", bundle());
        task.setQuotationModelCriteria(quotation);
        task.setParentQuotationCriteria(parent);
        if (!run(task)) {
            throw new IllegalStateException("save refused (offline)");
        }
        check(task.getResult(), "quotation save");
    }

    /** Runs on the FX thread and waits for it. */
    public static void onFx(Runnable runnable) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                runnable.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("FX thread did not finish");
        }
    }

    private static void startFx() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        try {
            Platform.startup(started::countDown);
        } catch (IllegalStateException alreadyStarted) {
            started.countDown();
        }
        Platform.setImplicitExit(false);
        started.await(30, TimeUnit.SECONDS);
    }

    static void check(ExecutionResult result, String what) {
        if (!result.isSuccessful()) {
            throw new IllegalStateException(what + " failed: " + result.getNotification() + " / "
                + result.getNotificationDetails());
        }
    }

    static UserSession session() {
        return UserSession.getInstance();
    }
}
