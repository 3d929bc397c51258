/*
 * Unchecked exception that wraps an ErrorResponse, which handlers read back through getParameter;
 * it sets no message or cause.
 */
package com.bralador.asq.client.web.service;

import com.bralador.asq.rest.ErrorResponse;

public class UnrecoverableWebServiceClientException extends RuntimeException {
	
	private static final long serialVersionUID = 7953860970999221661L;
	
	private final ErrorResponse parameter;
	
	public UnrecoverableWebServiceClientException(ErrorResponse parameter) {
		this.parameter = parameter;
	}
	
	public ErrorResponse getParameter() {
		return parameter;
	}
}
