/*
 * Base for JavaFX tasks that report failures through a shared pair of hooks. The constructor
 * attaches a listener to the task's exception property. When an exception is recorded, the
 * listener logs a message and then calls finalizeTask before handleException, so subclasses clean
 * up before they react. The ExecutionResult field is there for subclasses to fill and for callers
 * to read through getResult.
 */
package com.bralador.asq.client.ui.task;

import com.bralador.asq.client.ui.ExecutionResult;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractTask<T> extends Task<T> {

    protected final ExecutionResult result = new ExecutionResult();

    protected final transient String taskName;

    public AbstractTask(String taskName) {
        this.taskName = taskName;
        assignExceptionListener();
    }

    public AbstractTask() {
        this.taskName = null;
        assignExceptionListener();
    }

    private void assignExceptionListener() {
        ChangeListener<Object> listener = (ov, oldValue, newValue) -> {
            Throwable throwable = (Throwable)newValue;
            final String exceptionMessage;

            // Prefers the cause's message: a RuntimeException wrapping an IOException with message
            // "disk full" logs and passes on "disk full".
            if(throwable.getCause() != null) {
                exceptionMessage = throwable.getCause().getMessage();
            }
            else {
                exceptionMessage = throwable.getMessage();
            }

            log.error("Error has occurred while running task {}: {}", taskName, exceptionMessage);
            log.debug(exceptionMessage, throwable);

            finalizeTask();

            handleException(exceptionMessage);
        };

        this.exceptionProperty().removeListener(listener);
        this.exceptionProperty().addListener(listener);
    }

    protected abstract void finalizeTask();

    protected abstract void handleException(final String exceptionMessage);

    public final ExecutionResult getResult() {
        return result;
    }
}
