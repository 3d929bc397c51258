/*
 * Unchecked exception that carries only a message string and no cause.
 */
package com.bralador.asq.client.web.service;

public class BindingProviderException extends RuntimeException {

	public BindingProviderException(String message) {
		super(message);
	}

}
