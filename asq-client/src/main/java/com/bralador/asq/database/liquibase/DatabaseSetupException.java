package com.bralador.asq.database.liquibase;

import com.bralador.asq.client.authentication.AsqException;

/**
 * An exception for problems with the database setup.
 *
 */
public class DatabaseSetupException extends AsqException {

    /**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = 1815064894652156913L;

	/**
     * Creates a new instance of <code>DatabaseSetupException</code> without detail message.
     */
    public DatabaseSetupException() {
    }


    /**
     * Constructs an instance of <code>DatabaseSetupException</code> with the specified detail message.
     * @param msg The detail message.
     */
    public DatabaseSetupException(String msg) {
        // Passes the message straight to AsqException. This class adds no state, so callers
        // distinguish it from others only by its type.
        super(msg);
    }
}
