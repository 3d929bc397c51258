/*
 * Single-method contract that turns plain text into encrypted data, so it can be supplied as a
 * lambda.
 */
package com.bralador.asq.client.web.service;

import com.bralador.asq.crypto.data.EncryptedData;

@FunctionalInterface
public interface StringEncryptorService {

	EncryptedData encrypt(String plainText);
}
