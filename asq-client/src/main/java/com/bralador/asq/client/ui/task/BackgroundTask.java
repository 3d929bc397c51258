/*
 * Runs proceedTask from call and returns null. A failure is only logged and passed to finalizeTask
 * by AbstractTask, since the final handleException here does nothing.
 */
package com.bralador.asq.client.ui.task;

public class BackgroundTask extends AbstractTask<Void> {

    public BackgroundTask(final String taskName) {
        super(taskName);
    }

    @Override
    protected void finalizeTask() {}

    protected void proceedTask() {}

    @Override
    protected final void handleException(final String exceptionMessage) {

    }

    @Override
    protected final Void call() throws Exception {
        proceedTask();

        return null;
    }

}
