/*
 * Measures the wall-clock time between startTimer and stopTimer and writes it to the debug log
 * with the class, the method and the subject. This happens only while profiling is enabled in
 * AsqConfiguration; otherwise all three calls do nothing. The calls must come in the order
 * startTimer, stopTimer, log.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.AsqConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionExecutionTimer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActionExecutionTimer.class);

    private long startTime;

    private long finishTime;

    private String className;

    private final String methodName;

    private final String actionSubject;

    private AsqConfiguration config;

    public ActionExecutionTimer(Class clazz, String methodName, String actionSubject) {
        if (config == null) {
            config = ApplicationContext.getBean(AsqConfiguration.class);
        }
        // With a null class, className stays null and the log shows null in its place.
        if (clazz != null) {
            className = clazz.getSimpleName();
        }
        this.methodName = methodName;
        this.actionSubject = actionSubject;
    }

    public void startTimer() {
        if (config.isProfilingEnabled()) {
            startTime = System.currentTimeMillis();
        }
    }

    public void stopTimer() {
        if (config.isProfilingEnabled()) {
            finishTime = System.currentTimeMillis();
        }
    }

    public void log() {
        if (config.isProfilingEnabled()) {
            // A mark that was never set is still 0, so calling log without a prior start or stop
            // uses 0 for that time; with a start at 5000 and a stop at 5120 it prints 120 ms.
            LOGGER.debug("Execution of [{}.{}] for subject [{}] took {} ms.", className, methodName, actionSubject, (finishTime - startTime));
        }
    }
}
