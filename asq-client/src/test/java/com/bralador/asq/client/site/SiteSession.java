/*
 * Starts the whole program once per JVM and gives the test classes shared helpers for working with
 * it. open runs the start-up steps in a fixed order: activation, the user's environment, the first
 * data load, the preferences and the backup timestamp. It records the user home only once all of
 * them have passed. The other helpers act on that running program. bean and bundle read from it.
 * newCustomer saves locally, then sends. run and onFx hand work to a worker thread or the FX
 * thread and block until the answer comes back or the timeout expires. check turns a failed
 * ExecutionResult into an exception, so no failed step goes unnoticed.
 */
package com.bralador.asq.client.site;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.StandInSession;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.SyncService;
import com.bralador.asq.database.entities.Customer;

import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;

/**
 * The program as it stands after a user's first start, for the customer, team and backup jobs:
 * the JVM's stand-in session ({@link StandInSession}: a fresh temporary user home, the stand-in
 * server in-process, the Spring context and Liquibase as MainApp starts them, the sample user
 * activated), then the user's environment set up and the first data load (synchronize operation
 * 1). Done once per JVM, as the context, the session and the Derby home are.
 */
public final class SiteSession {

    /**
     * Null until the first open completes, and serves as the only "already started" flag; if a
     * start-up step throws, it stays null and the next call runs the whole sequence again.
     */
    private static Path home;

    private SiteSession() {
    }

    /** Starts the program once and signs the sample user in; later calls return the same home. */
    public static synchronized Path open() throws Exception {
        if (home != null) {
            return home;
        }
        // Failed database tasks log instead of opening the error dialog of the main window.
        System.setProperty("java.awt.headless", "true");
        // MainApp.init and start, ActivationController, then UiInitializer.loginUser and the first data load
        StandInSession.activated();
        // Needs the user that StandInSession.activated has just put into the session, so it must
        // follow activation and come before the first data load.
        bean(SyncService.class).setupUserEnvironment(UserSession.getInstance().getActiveUser());
        StandInSession.loaded();
        bean(ApplicationService.class).loadApplicationPreferences();
        bean(ApplicationService.class).saveLastBackupTimestamp();
        // Read only after the session has started, because the session sets user.home to its own
        // fresh directory.
        home = Path.of(System.getProperty("user.home"));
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
        // Saved locally first, so that processCustomer sends a customer that already has its local
        // row; check then throws if the sending failed.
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
        // A daemon thread, so that a task which never finishes cannot keep the JVM alive after the
        // tests.
        Thread thread = new Thread(task, "test-task");
        thread.setDaemon(true);
        thread.start();
        // Blocks for at most 120 seconds; a task failure comes back wrapped in an
        // ExecutionException, and a task that is still running causes a TimeoutException.
        T value = task.get(120, TimeUnit.SECONDS);
        // Task posts its state and handlers through Platform.runLater, and that queue is first in,
        // first out, so waiting for this empty call means those posted updates have run before the
        // value is returned.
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

    /**
     * For example, a failed customer save becomes "customer save failed: <notification> /
     * <details>", which stops the calling test at that step.
     */
    public static void check(ExecutionResult result, String what) {
        if (!result.isSuccessful()) {
            throw new IllegalStateException(what + " failed: " + result.getNotification() + " / "
                + result.getNotificationDetails());
        }
    }
}
