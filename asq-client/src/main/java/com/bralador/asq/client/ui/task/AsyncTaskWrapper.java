/*
 * Runs a subclass's runTask on a daemon thread and tracks progress in an observable running flag.
 * startTask sets running to true and, through PlatformHelper, starts the inner LongTask. When
 * runTask returns, LongTask calls finishTask; if runTask throws, LongTask's handler cancels the
 * wrapper. Whenever running turns false, a listener calls handleSuccess or handleError based on
 * result, then calls finalizeMainTask.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.ui.controller.main.MainSceneController;
import com.bralador.asq.client.util.PlatformHelper;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AsyncTaskWrapper {

    protected final ExecutionResult result = new ExecutionResult();

    protected final String taskName;
    protected final ApplicationService applicationService =
            ApplicationContext.getBean(ApplicationService.class);

    /**
     * Drives completion handling: only a change to false triggers the success or error path, so
     * setting it false when it is already false does nothing.
     */
    private final BooleanProperty running = new SimpleBooleanProperty(false);

    private final String errorCaption;
    private final String errorText;

    /**
     * There is one LongTask per wrapper, created in the constructor. A JavaFX Task, being
     * FutureTask-based, runs its work only once, so calling startTask a second time on the same
     * wrapper does not run runTask again.
     */
    private final LongTask longTask;

    /**
     * Read only by handleError. The reason-taking cancelTask overloads reset these to 3 and true,
     * and the four-argument overload sets them to the caller's values.
     */
    private int notificationLevel;
    private boolean showErrorDialog;

    public AsyncTaskWrapper(final String taskName, final String errorCaption, final String errorText) {
        this.taskName = taskName;
        this.errorCaption = errorCaption;
        this.errorText = errorText;
        this.notificationLevel = 3;
        this.showErrorDialog = true;

        this.longTask = new LongTask(this);

        assignRunningListener();
    }

    public final void startTask() {
        log.debug("calling startTask()...");

        // Set before the thread is scheduled, so isRunning is already true when runTask starts and
        // LongTask's check before finishTask sees a running wrapper.
        running.setValue(Boolean.TRUE);

        PlatformHelper.run(() -> {
            log.debug("start longTask...");

            final Thread thread = new Thread(longTask);

            thread.setDaemon(true);
            thread.start();
        });
    }

    /**
     * Hook for the work itself, run on the background thread. Returning normally leads to
     * finishTask, and throwing is routed to LongTask.handleException.
     */
    protected void runTask() {}

    /**
     * Marks the result failed without changing the notification text or the dialog settings. If
     * the wrapper is not running, only the result changes and no handler fires.
     */
    public final void cancelTask() {
        log.debug("Silently cancel task");

        result.setSuccessful(false);

        if(isRunning()) {
            running.setValue(Boolean.FALSE);
        }
    }

    public final void cancelTask(final String reason) {
        log.debug("cancel task with reason {}", reason);

        result.setSuccessful(false);
        result.setNotification(reason);

        this.notificationLevel = 3;
        this.showErrorDialog = true;

        if(isRunning()) {
            running.setValue(Boolean.FALSE);
        }
    }

    public final void cancelTask(final String reason, final String details) {
        log.debug("cancel task with reason {} and some details", reason);

        result.setSuccessful(false);
        result.setNotification(reason);
        result.setNotificationDetails(details);

        this.notificationLevel = 3;
        this.showErrorDialog = true;

        if(isRunning()) {
            running.setValue(Boolean.FALSE);
        }
    }

    /**
     * Lets the caller choose the notification level and whether an error dialog appears; for
     * example, passing 2 and false makes handleError insert a level-2 notification and skip the
     * dialog.
     */
    public final void cancelTask(final String reason, final String details, final int notificationLevel,
            final boolean showErrorDialog) {
        log.debug("cancel task with reason {}, notificationLevel={}, showErrorDialog={}",
                reason, notificationLevel, showErrorDialog);

        result.setSuccessful(false);
        result.setNotification(reason);
        result.setNotificationDetails(details);

        this.notificationLevel = notificationLevel;
        this.showErrorDialog = showErrorDialog;

        if(isRunning()) {
            running.setValue(Boolean.FALSE);
        }
    }

    protected void finalizeMainTask() {

    }

    protected void finalizeLongTask() {

    }

    protected boolean networkLost() {
        return true;
    }

    /**
     * Records the failure in result, with errorText as the notification and the message as
     * details. It does not touch running, so no handler fires from this call alone.
     */
    protected void handleException(final String exceptionMessage) {
        log.debug("calling task.handleException({})", exceptionMessage);

        result.setSuccessful(false);
        result.setNotification(errorText);
        result.setNotificationDetails(exceptionMessage);
    }

    protected void handleSuccess() {
        PlatformHelper.run(() -> {
            log.debug("run in handleSuccess()...");

            MainSceneController.NotificationBuilder.createNotification()
                                                        .withNotificationGroup(applicationService.createNotificationGroup())
                                                        .withNotificationLevel(1)
                                                        .withNotificationText(result.getNotification())
                                                        .withNotificationDetails(result.getNotificationDetails())
                                                    .insert();
        });
    }

    protected void handleError() {
        PlatformHelper.run(() -> {
            // Acts only while the long task is still scheduled or running, as when runTask itself
            // calls cancelTask. cancel(true) then interrupts the worker thread before the dialog
            // and notification are shown.
            if(longTask.isRunning()) {
                log.debug("try to cancel longTask...");

                longTask.cancel(true);

                if(showErrorDialog) {
                    applicationService.showErrorDialog(errorCaption);
                }

                MainSceneController.NotificationBuilder.createNotification()
                                                            .withNotificationGroup(applicationService.createNotificationGroup())
                                                            .withNotificationLevel(notificationLevel)
                                                            .withNotificationText(result.getNotification())
                                                            .withNotificationDetails(result.getNotificationDetails())
                                                        .insert();
            }
        });
    }

    private void assignRunningListener() {
        ChangeListener<Boolean> listener = (ov, oldValue, newValue) -> {
            log.debug("in runningProperty ChangeListener {} -> {}", oldValue, newValue);

            if(!newValue) {
                log.debug("result = {}", result);

                if(result.isSuccessful()) {
                    handleSuccess();
                }
                else {
                    handleError();
                }

                // Runs on whichever thread set running to false: the background thread after
                // finishTask from LongTask, or the thread that called cancelTask.
                finalizeMainTask();
            }
        };

        this.runningProperty().removeListener(listener);
        this.runningProperty().addListener(listener);
    }

    public final BooleanProperty runningProperty() {
        return running;
    }

    public final Boolean isRunning() {
        return runningProperty().get();
    }

    public final void finishTask() {
        log.debug("calling finishTask()...");

        running.setValue(Boolean.FALSE);
    }

    private final class LongTask extends AbstractTask<Void> {

        private final AsyncTaskWrapper parentTask;

        LongTask(final AsyncTaskWrapper parentTask) {
            super("long task");

            this.parentTask = parentTask;
        }

        @Override
        protected Void call() {
            log.debug("longTask started...");

            AsyncTaskWrapper.this.runTask();

            // Skipped if runTask already cancelled the wrapper, so running is not set to false a
            // second time.
            if(parentTask.isRunning()) {
                parentTask.finishTask();
            }

            log.debug("longTask finished...");

            return null;
        }

        @Override
        protected void finalizeTask() {
            AsyncTaskWrapper.this.finalizeLongTask();
        }

        @Override
        protected void handleException(final String exceptionMessage) {
            log.debug("calling longTask.handleException({})", exceptionMessage);

            PlatformHelper.run(() -> {
                log.debug("run in longTask.handleException...");

                // Cancels only a wrapper that is still running, so a failure after finishTask or
                // cancelTask leaves the recorded result alone.
                if(parentTask.isRunning()) {
                    parentTask.cancelTask(exceptionMessage);
                }
            });
        }
    }
}
