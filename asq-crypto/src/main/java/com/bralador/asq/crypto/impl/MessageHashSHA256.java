/*
 * Computes a SHA-256 digest of a whole byte array, creating a new MessageDigest on each call so
 * calls share no state; a missing algorithm becomes an initialization exception.
 */
package com.bralador.asq.crypto.impl;

import com.bralador.asq.crypto.MessageHash;
import com.bralador.asq.crypto.util.ExceptionFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageHashSHA256 implements MessageHash {

	@Override
	public byte[] digest(byte[] message) {
		try {
			MessageDigest digest = MessageDigest.getInstance(Algorithm.SHA_256.toString());
			digest.update(message);
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw ExceptionFactory.createInitializationException(e);
		}
	}
}
