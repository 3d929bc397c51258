/*
 * Runs a CheckOnlineTask alongside whatever a subclass does in proceedTask, and tears down the UI
 * when the wrapped work ends. runTask creates the checker, starts it on a daemon thread through
 * PlatformHelper.run, calls proceedTask, then cancels the checker if it is still running.
 * finalizeMainTask hides the global progress bar, resets the cursor, closes the optional stage and
 * cancels the checker again. It relies on runTask having already created checkOnlineTask.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.util.PlatformHelper;

import java.util.ResourceBundle;

import javafx.scene.Cursor;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SyncTask extends AsyncTaskWrapper {

    private final ResourceBundle resourceBundle;

    /**
     * May be null; finalizeMainTask then skips the cursor reset and the close.
     */
    private final transient Stage stage;

    private CheckOnlineTask checkOnlineTask;

    public SyncTask(Stage stage, ResourceBundle resourceBundle, String taskName, String errorCaption, String errorText) {
        super(taskName, errorCaption, errorText);
        this.stage = stage;
        this.resourceBundle = resourceBundle;
    }

    protected void finalizeTask() {

    }

    @Override
    protected void finalizeMainTask() {
        log.debug("calling finalizeMainTask()");
        PlatformHelper.run(() -> {
            log.debug("run in finalizeMainTask()");
            applicationService.hideGlobalProgressBar();
            if (stage != null) {
                stage.getScene().setCursor(Cursor.DEFAULT);
                stage.close();
            }
        });
        PlatformHelper.run(() -> {
            if (checkOnlineTask.isRunning()) {
                log.debug("try to cancel checkOnlineTask in finalizeMainTask()...");
                checkOnlineTask.cancel(true);
            }
        });
    }

    protected void proceedTask() {

    }

    @Override
    protected void runTask() {
        log.debug("calling runTask()");
        checkOnlineTask = new CheckOnlineTask(this, resourceBundle);
        PlatformHelper.run(() -> {
            Thread thread = new Thread(checkOnlineTask);
            // A daemon thread, so a checker that is still running does not keep the JVM alive once
            // the other threads end.
            thread.setDaemon(true);
            thread.start();
        });

        // Subclass work runs on the calling thread, between the request to start the checker and
        // the request to cancel it.
        proceedTask();

        PlatformHelper.run(() -> {
            if (checkOnlineTask.isRunning() ) {
                log.debug("try to cancel checkOnlineTask...");
                checkOnlineTask.cancel(true);
            }
        });
    }
}
