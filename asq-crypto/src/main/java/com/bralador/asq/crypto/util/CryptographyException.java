/*
 * Unchecked exception for PGP failures and failed integrity checks, holding a cause or a message.
 */
package com.bralador.asq.crypto.util;

public class CryptographyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CryptographyException(Throwable cause) {
		super(cause);
	}
	
	public CryptographyException(String message) {
		super(message);
	}
}
