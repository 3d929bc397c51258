package com.bralador.asq.crypto;

import com.bralador.asq.crypto.data.EncryptedData;

/**
 * Interface for encrypting data.
 *
 */
@FunctionalInterface
public interface Encryptor {
	
	/**
	 * Encrypts data.
	 * 
	 * @param unencryptedData Data to encrypt
	 * @return Encrypted obj
	 */
	EncryptedData encrypt(byte[] unencryptedData);
}
