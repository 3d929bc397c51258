/*
 * Checked exception for a network connection that cannot be made or was aborted, carrying either a
 * fixed message or a wrapped cause.
 */
package com.bralador.asq.client.util.exception;

public class NoConnectionException extends Exception {

    private static final long serialVersionUID = -6596400575893230183L;

    public NoConnectionException() {
        super("Cannot establish network connection or connection abort.");
    }

    public NoConnectionException(Throwable cause) {
        super(cause);
    }
}
