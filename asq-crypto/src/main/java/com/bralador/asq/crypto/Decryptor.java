package com.bralador.asq.crypto;

import com.bralador.asq.crypto.data.EncryptedData;

/**
 * Interface for decrypting data.
 *
 */
@FunctionalInterface
public interface Decryptor {

	/**
	 * Decrypts data.
	 * 
	 * @param encryptedData Data to decrypt
	 * @return Decrypted obj
	 */
	byte[] decrypt(final EncryptedData encryptedData);
}
