package com.bralador.asq.client.ui;

/**
 * Unchecked exception for errors raised in the UI.
 */
public class AsqUiException extends RuntimeException {

	/**
	 * Kept fixed so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = -1789894626289501007L;

	public AsqUiException(String message) {
		super(message);
	}

	public AsqUiException(Throwable cause) {
		super(cause);
	}

	public AsqUiException(String message, Throwable cause) {
		super(message, cause);
	}
}
