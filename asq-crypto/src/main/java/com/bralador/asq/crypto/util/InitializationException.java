/*
 * Runtime exception built either from an underlying cause or from a message alone, for setup
 * failures that callers need not declare.
 */
package com.bralador.asq.crypto.util;

/**
 * Unchecked, so I/O and setup failures while loading keys and resources need no throws clause.
 */
public class InitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitializationException(Throwable cause) {
		super(cause);
	}

	public InitializationException(String message) {
		super(message);
	}
}
