/*
 * Reads keys from OpenPGP key rings in armored or binary form. The encryptor looks up a public key
 * by user id, and the decryptor takes a private key by key id and unlocks it with a passphrase
 * decryptor. PGP parse errors become cryptography exceptions and stream errors become
 * initialization exceptions.
 */
package com.bralador.asq.crypto.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

public class CryptoUtils {
	private CryptoUtils() {

	}

	/**
	 * Reads a key ring and returns the first encryption key carrying the given user id.
	 * 
	 * @param input key ring stream
	 * @param userId user id the key must carry
	 * @return the matching encryption key
	 */
	public static PGPPublicKey readPublicKey(InputStream input, String userId) {

		PGPPublicKeyRingCollection pgpPub = null;
		try {
			pgpPub = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(input), new BcKeyFingerprintCalculator());
		} catch (PGPException e) {
			throw ExceptionFactory.createCryptographyException(e);
		} catch (IOException e) {
			throw ExceptionFactory.createInitializationException(e);
		}
		// The search goes by ring, then key, then user id, and the first match wins; a key with no
		// user ids of its own, such as a typical subkey, never matches here.
		Iterator keyRingIter = pgpPub.getKeyRings();
		while (keyRingIter.hasNext()) {
			PGPPublicKeyRing keyRing = (PGPPublicKeyRing) keyRingIter.next();

			Iterator keyIter = keyRing.getPublicKeys();
			while (keyIter.hasNext()) {
				PGPPublicKey key = (PGPPublicKey) keyIter.next();
				Iterator userIdIter = key.getUserIDs();
				while (userIdIter.hasNext()) {
					String keyUserId = (String) userIdIter.next();
					if (key.isEncryptionKey() && keyUserId.equals(userId)) {
						return key;
					}
				}
			}
		}
		throw ExceptionFactory.createInitializationException("Can't find encryption key in key ring.");
	}

	public static PGPPrivateKey readPrivateKey(InputStream input, long keyId, PBESecretKeyDecryptor keyDecryptor) {
		try {
			PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(input),
					new BcKeyFingerprintCalculator());
			
			// The key id comes from the encrypted message, so the ring must hold the secret key
			// the message was encrypted to.
			PGPSecretKey pgpSecKey = pgpSec.getSecretKey(keyId);
			return pgpSecKey.extractPrivateKey(keyDecryptor);
		} catch (PGPException e) {
			throw ExceptionFactory.createCryptographyException(e);
		} catch (IOException e) {
			throw ExceptionFactory.createInitializationException(e);
		}
	}
}
