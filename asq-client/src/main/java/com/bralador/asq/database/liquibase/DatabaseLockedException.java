package com.bralador.asq.database.liquibase;

import com.bralador.asq.client.authentication.AsqException;

/**
 * An exception for a database that is locked.
 *
 */
public class DatabaseLockedException extends AsqException {

    /**
	 * Serial version uid.
	 */
	private static final long serialVersionUID = 8555259329503674193L;

	/**
     * Creates a new instance of <code>DatabaseLockedException</code> without detail message.
     */
    public DatabaseLockedException() {
    }


    /**
     * Constructs an instance of <code>DatabaseLockedException</code> with the specified detail message.
     * @param msg The detail message.
     */
    public DatabaseLockedException(String msg) {
        // Passes the message straight to AsqException. This class adds no state, so callers
        // distinguish it only by its type.
        super(msg);
    }
}
