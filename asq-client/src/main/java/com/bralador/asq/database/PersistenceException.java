/*
 * Unchecked exception for local database read and write failures. Callers need not declare it, and
 * it can only be built with a message and a cause.
 */
package com.bralador.asq.database;

/**
 * Exception related to reading or writing the local database.
 */
public class PersistenceException extends RuntimeException {

        private static final long serialVersionUID = 4467209251377640218L;

        /**
         * Instantiates a new persistence exception.
         *
         * @param message
         *                the message
         * @param cause
         *                the cause
         */
        public PersistenceException(String message, Throwable cause) {
                // The cause is kept for the stack trace.
                super(message, cause);
        }

}
