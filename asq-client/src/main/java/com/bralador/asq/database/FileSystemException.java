/*
 * Unchecked wrapper for file system failures, whose only constructor keeps the cause and takes
 * cause.toString() as the message, or null when cause is null.
 */
package com.bralador.asq.database;

/**
 * Exception related to file system access.
 */
public class FileSystemException extends RuntimeException {

        private static final long serialVersionUID = -5381376377589453365L;

        /**
         * Instantiates a new file system exception.
         *
         * @param cause
         *                the cause
         */
        public FileSystemException(Throwable cause) {
                super(cause);
        }

}
