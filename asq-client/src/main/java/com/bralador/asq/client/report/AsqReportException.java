/*
 * Unchecked exception for report failures that keeps a message and the underlying cause.
 */
package com.bralador.asq.client.report;

public class AsqReportException extends RuntimeException {

	private static final long serialVersionUID = 7103302962166023801L;

	public AsqReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
