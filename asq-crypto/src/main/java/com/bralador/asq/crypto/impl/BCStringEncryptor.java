/*
 * Encrypts bytes into an OpenPGP message for the public key whose user id matches exactly, using
 * AES-256 with an integrity packet. The data is first wrapped as a binary literal packet inside a
 * compressed-data packet, here with no compression, and is then encrypted into a fixed-length
 * packet; BCStringDecryptor unpacks this layout. Callers set the key ring and the user id before
 * calling encrypt. The ring is read into memory on the first call and reused until a new ring is
 * set.
 */
package com.bralador.asq.crypto.impl;

import com.bralador.asq.crypto.Encryptor;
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
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

public class BCStringEncryptor implements Encryptor {

	private String userId;
	private InputStream publicKeyRing;
	private byte[] publicKeyRingBytes;

	public BCStringEncryptor withPublicKeyRing(String publicKeyRing) {
		try {
			this.publicKeyRing = new FileInputStream(publicKeyRing);
			// Clearing the cache makes the next encrypt read the newly set ring.
			this.publicKeyRingBytes = null;
			return this;
		} catch (FileNotFoundException e) {
			throw ExceptionFactory.createInitializationException(e);
		}
	}

	public BCStringEncryptor withPublicKeyRing(InputStream publicKeyRing) {
		this.publicKeyRing = publicKeyRing;
		this.publicKeyRingBytes = null;
		return this;
	}

	public BCStringEncryptor withUserId(String userId) {
		this.userId = userId;
		return this;
	}

	private BCStringEncryptor() {
	}

	public static BCStringEncryptor createEncryptor() {
		return new BCStringEncryptor();
	}

	@Override
	public EncryptedData encrypt(byte[] unencryptedData) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream keyIn = null;

		try {
			// The key ring is read once and kept, so every encrypt call reads the key from a
			// fresh stream over the same bytes; the ring stream itself is still closed in finally.
			if (publicKeyRingBytes == null) {
				publicKeyRingBytes = IOUtils.toByteArray(publicKeyRing);
			}
			keyIn = new BufferedInputStream(new ByteArrayInputStream(publicKeyRingBytes));
			// Fails with an initialization exception when no encryption key carries this exact
			// user id.
			PGPPublicKey encKey = CryptoUtils.readPublicKey(keyIn, userId);
			// UNCOMPRESSED still produces a compressed-data packet, so the decryptor's unpacking
			// steps stay the same.
			byte[] bytes = compress(unencryptedData, CompressionAlgorithmTags.UNCOMPRESSED);
			PGPEncryptedDataGenerator encGen = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256)
																						.setWithIntegrityPacket(true)
																						.setSecureRandom(new SecureRandom()));
			encGen.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encKey));
			// The declared length is the size of the packet built by compress, so exactly
			// bytes.length bytes must be written before closing.
			OutputStream encryptedOut = encGen.open(out, bytes.length);
			encryptedOut.write(bytes);
			// Closing encryptedOut finishes the encrypted packet; out is complete only after this.
			encryptedOut.close();
			return EncryptedData.create(out.toByteArray());
		} catch (IOException e) {
			throw ExceptionFactory.createInitializationException(e);
		} catch (PGPException e) {
			throw ExceptionFactory.createCryptographyException(e);
		} finally {
			IOUtils.closeQuietly(keyIn);
			IOUtils.closeQuietly(publicKeyRing);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Returns the serialized compressed packet that holds the literal packet; algorithm is a
	 * CompressionAlgorithmTags value.
	 */
	private byte[] compress(byte[] unencryptedData, int algorithm) throws IOException {

		ByteArrayInputStream in = new ByteArrayInputStream(unencryptedData);
		ByteArrayOutputStream compressedOut = new ByteArrayOutputStream();
		PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(algorithm);
		OutputStream literalOut = null;
		try {
			PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();
			
			// The literal packet is opened with a fixed length equal to the input size and a
			// random 10-character alphanumeric name, so the name carries nothing about the data.
			literalOut = literalDataGenerator.open(compressedDataGenerator.open(compressedOut), // the compressed output stream
					PGPLiteralData.BINARY,
					RandomStringUtils.random(10, true, true), // "filename" to store
					unencryptedData.length, // length of clear data
					new Date() // current date
			);
			IOUtils.copy(in, literalOut);
			// Closing compressedDataGenerator finishes the compressed packet in compressedOut before it
			// is read.
			compressedDataGenerator.close();
			return compressedOut.toByteArray();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(compressedOut);
			IOUtils.closeQuietly(literalOut);
			
		}
	}

	public void close() {
		IOUtils.closeQuietly(publicKeyRing);
	}
}
