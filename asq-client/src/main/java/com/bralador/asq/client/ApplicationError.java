/*
 * Holds the last throwable handed to it, as one singleton Spring bean that every lookup shares.
 */
package com.bralador.asq.client;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class ApplicationError {

	private Throwable lastError;

	public Throwable getLastError() {
		return lastError;
	}

	public void setLastError(Throwable error) {
		this.lastError = error;
	}
}
