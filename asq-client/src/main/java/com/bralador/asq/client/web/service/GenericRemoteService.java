/*
 * Base class for remote services that builds the encrypted password payload for the server and
 * sorts error responses by their numeric error code. The encryptor is field-injected by Spring, so
 * a subclass works only when it is a managed bean.
 */
package com.bralador.asq.client.web.service;

import com.bralador.asq.client.UserSession;
import com.bralador.asq.rest.ErrorResponse;
import com.bralador.asq.rest.crypto.EncryptedData;

import org.springframework.beans.factory.annotation.Autowired;

public class GenericRemoteService {

	@Autowired
	private StringEncryptorService stringEncryptorService;

	/**
	 * A null password leaves the payload data unset, but the superuser fields are still added when
	 * the session has superuser access.
	 */
	protected EncryptedData generateEncryptedPassword(String password) {
		final EncryptedData encryptedDataDto = new EncryptedData();

		if (password != null) {
			com.bralador.asq.crypto.data.EncryptedData encryptedData = stringEncryptorService.encrypt(password);
			encryptedDataDto.setData(encryptedData.getData());
		}

		// check for superuser access used for cases like: share customer between users.
		if (UserSession.getInstance().isSuperUserAccess()) {
			encryptedDataDto.setSuperUserAccess(true);
			encryptedDataDto.setAccessUserId(UserSession.getInstance().getRemoteUser().getId());
		}

		return encryptedDataDto;
	}

	/**
	 * Each check compares the response's error code with a fixed number, so the error response
	 * must not be null.
	 */
	protected boolean isInvalidTokenErrorResponse(ErrorResponse error) {
		return 101 == error.getErrorCode();
	}

	protected boolean isInvalidWsdlErrorResponse(ErrorResponse error) {
		return 100 == error.getErrorCode();
	}

	protected boolean isRememberMeErrorResponse(ErrorResponse error) {
		return 119 == error.getErrorCode();
	}
}
