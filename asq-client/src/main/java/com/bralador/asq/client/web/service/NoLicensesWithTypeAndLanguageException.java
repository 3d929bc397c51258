/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.bralador.asq.client.web.service;

public class NoLicensesWithTypeAndLanguageException extends RuntimeException {

	private static final long serialVersionUID = -6460250408190527556L;

	public NoLicensesWithTypeAndLanguageException(final String message) {
		super(message);
	}
}
