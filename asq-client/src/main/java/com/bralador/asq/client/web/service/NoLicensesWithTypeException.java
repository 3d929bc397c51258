/*
 * Unchecked exception holding a message; no cause is passed to the superclass.
 */
package com.bralador.asq.client.web.service;

public class NoLicensesWithTypeException extends RuntimeException {
	
	private static final long serialVersionUID = 9175882736947906402L;
	
	public NoLicensesWithTypeException(final String message) {
		super(message);
	}
}
