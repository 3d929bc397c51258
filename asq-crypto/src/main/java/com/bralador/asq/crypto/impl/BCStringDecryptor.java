/*
 * Decrypts OpenPGP messages with a private key taken from a secret key ring and unlocked by a
 * passphrase, and returns the bytes of the literal data. The builder-style setters must supply the
 * passphrase and the key ring before decrypt is called. The ring is read into memory on the first
 * decrypt and reused until a new ring is set. The message must be an encrypted data list whose
 * first entry is public-key encrypted and wraps a compressed packet holding one literal packet,
 * which is the layout BCStringEncryptor writes. IO failures become initialization exceptions,
 * while PGP failures and failed integrity checks become cryptography exceptions.
 */
package com.bralador.asq.crypto.impl;

import com.bralador.asq.crypto.Decryptor;
import com.bralador.asq.crypto.data.EncryptedData;
import com.bralador.asq.crypto.util.CryptoUtils;
import com.bralador.asq.crypto.util.ExceptionFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.util.io.Streams;

public class BCStringDecryptor implements Decryptor {

	private char[] passphrase;
	private InputStream privateKeyRing;
	/**
	 * Cached contents of the key ring; null means the ring stream has not been read yet.
	 */
	private byte[] privateKeyRingBytes;

	private BCStringDecryptor() {
	}

	public static BCStringDecryptor createDecryptor() {
		return new BCStringDecryptor();
	}

	public BCStringDecryptor withPassphrase(char[] passphrase) {
		this.passphrase = passphrase;
		return this;
	}

	public BCStringDecryptor withPrivateKeyRing(String privateKeyRing) {
		try {
			this.privateKeyRing = new FileInputStream(privateKeyRing);
			// Clearing the cache makes the next decrypt read the newly set ring instead of the old
			// bytes.
			this.privateKeyRingBytes = null;
			return this;
		} catch (FileNotFoundException e) {
			throw ExceptionFactory.createInitializationException(e);
		}
	}

	public BCStringDecryptor withPrivateKeyRing(InputStream privateKeyRing) {
		this.privateKeyRing = privateKeyRing;
		this.privateKeyRingBytes = null;
		return this;
	}

	@Override
	public byte[] decrypt(final EncryptedData encryptedData) {

		ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(encryptedData.getData());
		InputStream keyIn = null;
		InputStream clear = null;
		try {
			// The key ring is read once and kept in memory, so later calls can read it again; the
			// ring stream itself is still closed in finally.
			if (privateKeyRingBytes == null) {
				privateKeyRingBytes = IOUtils.toByteArray(privateKeyRing);
			}
			keyIn = new BufferedInputStream(new ByteArrayInputStream(privateKeyRingBytes));
			PGPObjectFactory encryptedFactory = new BcPGPObjectFactory(in);
			// These casts assume the message layout; any other first packet fails with
			// ClassCastException, which is not mapped to the library exceptions.
			PGPEncryptedDataList enc = (PGPEncryptedDataList) encryptedFactory.nextObject();
			PGPPublicKeyEncryptedData pbe = (PGPPublicKeyEncryptedData) enc.getEncryptedDataObjects().next();

			PBESecretKeyDecryptor keyDecryptor = new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
					.build(passphrase);
			// The key id stored in the message selects which secret key is taken from the ring and
			// decrypted with the passphrase.
			PGPPrivateKey sKey = CryptoUtils.readPrivateKey(keyIn, pbe.getKeyIdentifier().getKeyId(), keyDecryptor);
			clear = pbe.getDataStream(new BcPublicKeyDataDecryptorFactory(sKey));

			PGPObjectFactory plainFact = new BcPGPObjectFactory(clear);
			PGPCompressedData compressedData = (PGPCompressedData) plainFact.nextObject();
			PGPObjectFactory compressedFactory = new BcPGPObjectFactory(compressedData.getDataStream());
			PGPLiteralData literalData = (PGPLiteralData) compressedFactory.nextObject();
			InputStream unencryptedDataStream = literalData.getInputStream();
			Streams.pipeAll(unencryptedDataStream, plainOut);
			// Verification only covers data already read, so it comes after pipeAll has drained
			// the literal stream; messages without an integrity packet are rejected outright.
			if (!pbe.isIntegrityProtected() || !pbe.verify()) {
				throw ExceptionFactory.createCryptographyException("Message failed integrity check.");
			}
			return plainOut.toByteArray();
		} catch (IOException exception) {
			throw ExceptionFactory.createInitializationException(exception);
		} catch (PGPException exception) {
			throw ExceptionFactory.createCryptographyException(exception);
		} finally {
			IOUtils.closeQuietly(clear);
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(keyIn);
			IOUtils.closeQuietly(privateKeyRing);
			IOUtils.closeQuietly(plainOut);
		}
	}

	public void close() {
		IOUtils.closeQuietly(privateKeyRing);
	}
}
