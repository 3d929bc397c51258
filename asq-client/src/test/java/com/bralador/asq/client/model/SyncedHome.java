/*
 * Gives the quotation tests their shared entry into the program and the steps the screens take
 * around its jobs. open loads the session once per call and puts the user's preferences into it.
 * newCustomer saves and syncs a customer, then reads the full customer back. run and save start
 * tasks on their own threads and wait for them. onFx waits for work posted to the FX thread. check
 * turns a failed ExecutionResult into an exception carrying its notification, so a failure stops
 * the test at the step that caused it.
 */
package com.bralador.asq.client.model;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.PreferenceService;
import com.bralador.asq.client.service.site.SiteService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.internationalization.ResourceBundleHelper;
import com.bralador.asq.client.web.StandInSession;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.database.entities.Customer;

import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * The quotation tests' way into the program: a fresh user home whose database the program filled
 * by its own first run against the in-process stand-in ({@link StandInSession#loaded()}), and the
 * steps the screens take around the jobs (customers saved as op 11 saves them, tasks run on their
 * own threads as the panes start them).
 */
public final class SyncedHome {

    /**
     * Not instantiable; everything is static.
     */
    private SyncedHome() {
    }

    /**
     * The home of the JVM's stand-in session after the program's first data load; the session is
     * shared with the other client tests of the JVM.
     */
    public static synchronized void open() throws Exception {
        // open is synchronized on the class, so callers on several threads go through the load and
        // preference steps one at a time.
        StandInSession.loaded();
        // As the first load's success does (SyncController.initData): the preferences, with the
        // user's units, into the session.
        ApplicationContext.getBean(PreferenceService.class).loadPreferences();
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
        // The customer is saved locally before processCustomer, which reports through result
        // instead of throwing.
        siteService.insertOrUpdateCustomer(customer);
        ExecutionResult result = new ExecutionResult();
        ApplicationContext.getBean(LocalDataSyncService.class).processCustomer(result, customer);
        check(result, "customer save");
        // Reads the saved customer back by the id it was given, as a full customer.
        return ApplicationContext.getBean(com.bralador.asq.client.service.site.CustomerService.class)
            .getFullCustomer(customer.getId());
    }

    /**
     * Runs a task on its own thread as the panes do, waits for it and for what it posted to the FX
     * thread, and returns its value.
     */
    public static <T> T run(javafx.concurrent.Task<T> task) throws Exception {
        new Thread(task).start();
        // Waits at most 120 seconds; a longer task makes get throw a TimeoutException.
        T value = task.get(120, TimeUnit.SECONDS);
        // Platform.runLater runs its runnables in the order they were posted. Waiting for an empty
        // one therefore means everything the task posted before it has run.
        onFx(() -> { });
        return value;
    }

    /** Calculates and saves a quotation as the panes do (SaveQuotationTask), then checks the save. */
    public static void save(QuotationModel quotation, QuotationModel parent) throws Exception {
        com.bralador.asq.client.ui.task.SaveQuotationTask task =
            new com.bralador.asq.client.ui.task.SaveQuotationTask("saving quotation", bundle());
        task.setQuotationModelCriteria(quotation);
        task.setParentQuotationCriteria(parent);
        // A false value from the task means the save was refused. That is reported separately from
        // a failed result.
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
                // The latch counts down in finally, so the wait ends even if the runnable throws.
                done.countDown();
            }
        });
        // await returns false after 60 seconds without the count reaching zero.
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("FX thread did not finish");
        }
    }

    static void check(ExecutionResult result, String what) {
        if (!result.isSuccessful()) {
            throw new IllegalStateException(what + " failed: " + result.getNotification() + " / "
                + result.getNotificationDetails());
        }
    }

}
