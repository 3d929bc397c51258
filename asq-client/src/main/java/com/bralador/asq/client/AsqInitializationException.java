/*
 * An unchecked exception for failures during initialization, carrying either a message or a
 * wrapped cause.
 */
package com.bralador.asq.client;

public class AsqInitializationException extends RuntimeException {
	private static final long serialVersionUID = 8120277192096603043L;

	public AsqInitializationException(String message) {
		super(message);
	}

	public AsqInitializationException(Throwable cause) {
		super(cause);
	}

}
