/*
 * Checked exception that carries a startup failure message up to the caller, with the underlying
 * cause when one exists.
 */
package com.bralador.asq.client;

/**
 * Checked; thrown while the application starts up (database setup and installation check). It
 * carries a message and, where there is one, the cause.
 */
public class StartupException extends Exception {

	/**
	 * A fixed value keeps serialized forms compatible.
	 */
	private static final long serialVersionUID = 2870161536472921465L;

	public StartupException(String message) {
		super(message);
	}

	public StartupException(String message, Throwable cause) {
		super(message, cause);
	}

}
