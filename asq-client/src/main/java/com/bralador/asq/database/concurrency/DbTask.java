/*
 * Runs processTask between progress 0 of 1 and 1 of 1 and returns its result; unless overridden,
 * processTask returns null.
 */
package com.bralador.asq.database.concurrency;

public class DbTask<T> extends AbstractDbTask<T> {

    @Override
    protected T call() throws Exception {
        updateProgress(0l, 1l);

        T result = processTask();

        updateProgress(1l, 1l);
        return result;
    }

    protected T processTask() throws Exception {
        return null;
    }
}
