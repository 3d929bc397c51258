/*
 * Unchecked exception for failures involving external dealership price versions. It only forwards
 * to the RuntimeException constructors, so callers need not declare it.
 */
package com.bralador.asq.database;

/**
 * Exception related to external dealership price versions.
 */
public class ExternalDealershipPriceVersionException extends RuntimeException {

        /** The serialVersionUID. */
        private static final long serialVersionUID = 1L;

        /**
         * Instantiates a new external dealership price version exception.
         */
        public ExternalDealershipPriceVersionException() {

        }

        /**
         * Instantiates a new external dealership price version exception.
         *
         * @param message
         *                the message
         * @param cause
         *                the cause
         * @param enableSuppression
         *                the enable suppression
         * @param writableStackTrace
         *                the writable stack trace
         */
        public ExternalDealershipPriceVersionException(String message, Throwable cause, boolean enableSuppression,
                        boolean writableStackTrace) {
                // Setting enableSuppression to false makes addSuppressed a no-op. Setting
                // writableStackTrace to false skips capturing the stack trace, which makes such
                // instances cheaper but harder to trace.
                super(message, cause, enableSuppression, writableStackTrace);

        }

        /**
         * Instantiates a new external dealership price version exception.
         *
         * @param message
         *                the message
         * @param cause
         *                the cause
         */
        public ExternalDealershipPriceVersionException(String message, Throwable cause) {
                // Keeps the given message and records cause for getCause, so the original stack
                // trace is printed after this one.
                super(message, cause);

        }

        /**
         * Instantiates a new external dealership price version exception.
         *
         * @param message
         *                the message
         */
        public ExternalDealershipPriceVersionException(String message) {
                // No cause is set here, so initCause can still attach one later, but only once.
                super(message);

        }

        /**
         * Instantiates a new external dealership price version exception.
         *
         * @param cause
         *                the cause
         */
        public ExternalDealershipPriceVersionException(Throwable cause) {
                // The message is derived from the cause: cause.toString(), or null when cause is
                // null.
                super(cause);

        }

}
