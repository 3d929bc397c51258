package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.util.PlatformHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseExecutor {
    private static final Logger log = LoggerFactory.getLogger(DatabaseExecutor.class);
    private final ExecutorService executorService;
    private final AtomicInteger runningTasks = new AtomicInteger(0);
    private final AtomicInteger submittedTasks = new AtomicInteger(0);
    private final AtomicBoolean locked = new AtomicBoolean(false);
    private final SimpleBooleanProperty workCompletedProperty = new SimpleBooleanProperty();
    /**
     * To overcome asynchronous user actions that can fire multiple submissions of the same task before the task
     * is started.
     * <p></p>
     * This will stop submission of multiple copies of the same task.
     */
    private final List<AbstractDbTask> submittedTaskList =
            Collections.synchronizedList(new ArrayList<AbstractDbTask>());

    private DatabaseExecutor() {

        // A single worker thread runs tasks one at a time, in the order they were handed to the
        // executor.
        executorService = Executors.newFixedThreadPool(1, new DatabaseThreadFactory());
    }

    public static DatabaseExecutor getInstance() {
        return DatabaseExecutorHolder.INSTANCE;
    }

    public void lockExecutor() {
        locked.set(true);
        updateProgress();
    }

    public void unlockExecutor() {
        locked.set(false);
        updateProgress();
    }

    /**
     * Should only be called within the FX thread where application state can be guaranteed
     */
    private void submitTask(final AbstractDbTask dbTask) {
        // The same task instance is listed at most once, so it cannot be queued twice before it
        // starts.
        if (!submittedTaskList.contains(dbTask)) {
            submittedTaskList.add(dbTask);
        }
    submittedTasks.getAndIncrement();
    updateProgress();
}

    /**
     * Updates the {@link #workCompletedProperty} and shows or hides the global {@link ProgressBar} accordingly.
     */
    private void updateProgress() {
        log.debug("Executor stats. Locked={}. Running={}. Submitted={}", locked.get(), runningTasks.get(), submittedTasks.get());

        // Work counts as complete only when the executor is unlocked, nothing is running and
        // nothing is pending. For example, locked with 0 running and 0 submitted still shows the
        // progress bar.
        workCompletedProperty.set(!locked.get() && runningTasks.get() == 0 && submittedTasks.get() == 0);
    final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
    if (workCompletedProperty.get()) {
        PlatformHelper.run(applicationService::hideGlobalProgressBar);
    } else {
        PlatformHelper.run(applicationService::showGlobalProgressBar);
    }
}

    public void executeSubmittedTasks() {
        // Iterates over a copy because the synchronized list is changed inside the loop. Tasks run
        // only after this method is called, not when they are submitted.
        List<AbstractDbTask> temporaryList = new ArrayList<AbstractDbTask>(submittedTaskList);
        for (AbstractDbTask dbTask : temporaryList) {
            executorService.submit(dbTask);
            submittedTaskList.remove(dbTask);
            log.debug("Submitted task: {}, TaskInfo: {}", dbTask, dbTask.getTaskInfo());
        }
    }

    private void newTaskRunning() {
        runningTasks.getAndIncrement();
        updateProgress();
    }

    private void taskFinished() {
        runningTasks.getAndDecrement();
        // A finished task leaves both counters, so submittedTasks counts tasks that are queued or
        // running.
        submittedTasks.getAndDecrement();
        updateProgress();
    }

    public void shutdown() throws InterruptedException {
        executorService.shutdown();
        // After 3 seconds the method only logs and returns. The worker is a daemon thread, so it
        // does not keep the JVM alive.
        if (!executorService.awaitTermination(3, TimeUnit.SECONDS)) {
            log.info("Database execution thread timed out after 3 seconds rather than shutting down cleanly.");
        }
    }

    /**
     * Add a listener to capture updates to the {@link DatabaseExecutor}.
     *
     * @see #workCompletedProperty
     */
    public void registerWorkCompletedListener(ChangeListener<? super Boolean> changeListener) {
        workCompletedProperty.addListener(changeListener);

        if (workCompletedProperty.get()) {
            // have to toggle the property to ensure a trigger is fired...
            log.debug("Trigger property refresh during registerWorkCompletedListener");

            // The value is forced to false and then recomputed as true by updateProgress, so the
            // new listener gets a change event right away.
            workCompletedProperty.set(false);
            updateProgress();
        }
    }

    /**
     * Remove a listener from the {@link #workCompletedProperty}.
     *
     * @see #registerWorkCompletedListener(ChangeListener)
     */
    public void unregisterWorkCompletedListener(ChangeListener<? super Boolean> changeListener) {
        workCompletedProperty.removeListener(changeListener);
    }

    /**
     * Submit the DB task and set the progress bar during intensive operations.
     * <p></p>
     * When called outside the FX thread, the submission is moved onto the FX thread.
     *
     * @param dbTask the task to run
     */
    public void submitDbTask(final AbstractDbTask dbTask,
           final EventHandler<WorkerStateEvent> successEventHandler, EventHandler<WorkerStateEvent> failedEventHandler) {
        log.debug("submitDbTask: {}, TaskInfo: {}", dbTask, dbTask.getTaskInfo());

        if(Platform.isFxApplicationThread()) {
            log.debug("Running in FX thread");
            final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            final ProgressBar globalProgressBar = applicationService.getGlobalProgressBar();
            // The global bar follows only the most recently submitted task.
            globalProgressBar.progressProperty().bind(dbTask.progressProperty());
            dbTask.setOnSucceeded(successEventHandler);
            dbTask.setOnFailed(failedEventHandler);

            // The running property changes from false to true when the task starts, and back to
            // false when it succeeds, fails or is cancelled after starting.
            dbTask.runningProperty().addListener((observable, wasRunning, isRunning) -> {
                if (isRunning) {
                    log.debug("Running in FX thread");

                    log.debug("Running task: {}, TaskInfo: {}", dbTask, dbTask.getTaskInfo());

                                // record that the task is running
                    DatabaseExecutor.getInstance().newTaskRunning();
                }
                else {
                    DatabaseExecutor.getInstance().taskFinished();
                }
            });
            submitTask(dbTask);
        } else {
            log.debug("Not running in FX thread");
           // The submission is posted to the FX thread and retried there, so the counters and
           // listeners are always updated on that thread.
           PlatformHelper.run(() -> {
               log.debug("Switching to FX thread");
               submitDbTask(dbTask, successEventHandler, failedEventHandler);
           });
        }
    }

    /**
     * Submit the DB task with a failure handler that logs the failure.
     *
     * @param dbTask the task to run
     * @see #submitDbTask(AbstractDbTask, EventHandler, EventHandler)
     */
    public void submitDbTask(final AbstractDbTask dbTask, final EventHandler<WorkerStateEvent> successEventHandler) {
        EventHandler<WorkerStateEvent> defaultFailedEventHandler = new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(final WorkerStateEvent event) {
                log.error("Task failed: {}, TaskInfo: {}", dbTask, dbTask.getTaskInfo());
            }
        };
        submitDbTask(dbTask, successEventHandler, defaultFailedEventHandler);
    }

    private static class DatabaseExecutorHolder {
        /**
         * Created on first use of getInstance. Class initialization makes this thread-safe without
         * locking.
         */
        private static final DatabaseExecutor INSTANCE = new DatabaseExecutor();
    }

    private static class DatabaseThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

        @Override public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable,
                    "Database-Connection-" + POOL_NUMBER.getAndIncrement() + "-thread");

            // Daemon threads do not block JVM exit if shutdown times out.
            thread.setDaemon(true);
            return thread;
        }
    }
}
