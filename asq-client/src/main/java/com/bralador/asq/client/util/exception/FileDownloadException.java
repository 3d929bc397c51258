/*
 * Checked exception for a failed file download; each message starts with "Error downloading file",
 * then adds the file name and either a text reason or a chained cause.
 */
package com.bralador.asq.client.util.exception;

/**
 * An exception thrown, if file download is not possible
 */
public class FileDownloadException extends Exception {

    private static final long serialVersionUID = -4848751962642258132L;

    public FileDownloadException() {
        super("Error downloading file");
    }

    public FileDownloadException(final String filename, final String cause) {
        super("Error downloading file " + filename + ": " + cause);
    }

    public FileDownloadException(final String filename, final Throwable cause) {
        // The cause is chained, so its stack trace stays reachable through getCause().
        super("Error downloading file " + filename, cause);
    }
}
