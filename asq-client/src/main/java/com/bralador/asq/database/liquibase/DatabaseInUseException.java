package com.bralador.asq.database.liquibase;

import com.bralador.asq.client.authentication.AsqException;

/**
 * An exception for a database that is in use.
 *
 */
public class DatabaseInUseException extends AsqException {

    /**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = -2711578586574542716L;

	/**
	 * Creates a new instance of <code>DatabaseInUseException</code> without detail message.
	 */
    public DatabaseInUseException() {
    }

    /**
     * Constructs an instance of <code>DatabaseInUseException</code> with the specified detail message.
     * @param msg The detail message.
     */
    public DatabaseInUseException(String msg) {
        // Passes the message straight to AsqException. This class adds no state, so callers
        // distinguish it only by its type.
        super(msg);
    }
}
