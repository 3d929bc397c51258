/*
 * Builds the library's two unchecked exception types, each from a cause or a message; callers map
 * stream and setup errors to initialization exceptions and PGP errors to cryptography exceptions.
 */
package com.bralador.asq.crypto.util;

/**
 * Factory for creating exceptions.
 */
public class ExceptionFactory {

	private ExceptionFactory() {
		
	}

	public static InitializationException createInitializationException(Throwable t) {
		return new InitializationException(t);
	}
	
	public static InitializationException createInitializationException(String message) {
		return new InitializationException(message);
	}
	
	public static CryptographyException createCryptographyException(Throwable t) {
		return new CryptographyException(t);
	}

	public static CryptographyException createCryptographyException(String message) {
		return new CryptographyException(message);
	}
}
