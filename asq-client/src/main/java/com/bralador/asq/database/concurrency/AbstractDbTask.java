package com.bralador.asq.database.concurrency;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.ui.controller.main.MainSceneController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

import lombok.extern.slf4j.Slf4j;

/**
 * A custom type that can be used within the database executor.
 * <p></p>
 * Tasks should be created and submitted to the database executor for execution. The <i>actual</i> running of the task
 * may not occur immediately.
 * <p></p>
 * {@link com.bralador.asq.database.concurrency.DatabaseExecutor} implements a custom Executor
 * with locking and progress reporting and listening.
 *
 */
@Slf4j
public abstract class AbstractDbTask<T> extends Task<T> {

    public AbstractDbTask() {
        // Logs the failure by default. submitDbTask replaces this handler with its own
        // setOnFailed.
        setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(final WorkerStateEvent event) {
                log.error("DBTask {} failed, TaskInfo: {}, Exception: {}", AbstractDbTask.this, getTaskInfo(), getException());
            }
        });
        assignExceptionListener();
    }

    /**
     * Override this method to provide greater detail in the log output.
     *
     * @return a description of the task
     */
    protected String getTaskInfo() {
        return "DatabaseTask";
    }

    private void assignExceptionListener() {

        // Reports the cause's message when there is one, because wrapped exceptions often carry
        // only a generic outer message.
        ChangeListener<Object> listener = new ChangeListener<Object>() {

            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                // Assumes every new value of the exception property is a Throwable.
                Throwable throwable = (Throwable) newValue;
                final String exceptionMessage;
                if (throwable.getCause() != null) {
                    exceptionMessage = throwable.getCause().getMessage();
                } else {
                    exceptionMessage = throwable.getMessage();
                }
                log.error("Error has occurred while running task {}: {}", getTaskInfo(), exceptionMessage);
                log.debug(exceptionMessage, throwable);
                // finalizeTask runs before handleException, so subclasses release their state even
                // if the dialog blocks.
                finalizeTask();
                handleException(exceptionMessage);
            }
        };
        exceptionProperty().removeListener(listener);
        exceptionProperty().addListener(listener);
    }

    /**
     * Hook called when the task fails. It does nothing by default.
     */
    protected void finalizeTask() {
    }

    protected void handleException(String exceptionMessage) {
        // In headless mode the failure is only logged, so no UI classes are touched.
        if ("true".equals(System.getProperty("java.awt.headless"))) {
            log.error("Headless mode, skipping error dialog for: {}", exceptionMessage);
        } else {

            final ApplicationService applicationService = ApplicationContext.getBean(ApplicationService.class);
            applicationService.showCommonErrorDialog();
            MainSceneController.NotificationBuilder.createNotification()
                    .withNotificationGroup(applicationService.createNotificationGroup())
                    .withNotificationLevel(3)
                    .withNotificationText(applicationService.getDefaultErrorMessage())
                    .withNotificationDetails(exceptionMessage)
                    .insert();
        }
    }

}
