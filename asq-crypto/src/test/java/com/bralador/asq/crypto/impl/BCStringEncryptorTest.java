/*
 * Round-trips a password through the PGP encryptor and decryptor, using a key pair generated in
 * memory so that no key files are needed. The public ring and the user id feed the encryptor. The
 * secret ring and the passphrase feed the decryptor. The test checks that the ciphertext does not
 * contain the plaintext bytes and that decryption returns them unchanged.
 */
package com.bralador.asq.crypto.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bralador.asq.crypto.data.EncryptedData;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.junit.jupiter.api.Test;

class BCStringEncryptorTest {

    /**
     * Must equal the user id bound into the generated key ring, because the encryptor selects the
     * key by it.
     */
    private static final String USER_ID = "asq-test <test@localhost>";
    /**
     * The same passphrase locks the secret key at generation and unlocks it at decryption.
     */
    private static final char[] PASSPHRASE = "test-passphrase".toCharArray();

    @Test
    void loginPasswordSurvivesPgpRoundTrip() throws Exception {
        PGPKeyRingGenerator keyRings = generateKeyRings();
        byte[] publicRing = keyRings.generatePublicKeyRing().getEncoded();
        byte[] secretRing = keyRings.generateSecretKeyRing().getEncoded();
        // The non-ASCII letters become multi-byte UTF-8 sequences, so the round trip also checks
        // that bytes are not altered.
        String password = "Sëcret-pässword 42";

        EncryptedData encrypted = BCStringEncryptor.createEncryptor()
                .withPublicKeyRing(new ByteArrayInputStream(publicRing))
                .withUserId(USER_ID)
                .encrypt(password.getBytes(StandardCharsets.UTF_8));

        // ISO-8859-1 maps every byte to exactly one char, so this substring test is a
        // byte-sequence search for the plaintext inside the ciphertext.
        assertFalse(new String(encrypted.getData(), StandardCharsets.ISO_8859_1)
                .contains(new String(password.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)));

        byte[] decrypted = BCStringDecryptor.createDecryptor()
                .withPrivateKeyRing(new ByteArrayInputStream(secretRing))
                .withPassphrase(PASSPHRASE)
                .decrypt(encrypted);

        assertArrayEquals(password.getBytes(StandardCharsets.UTF_8), decrypted);
        assertEquals(password, new String(decrypted, StandardCharsets.UTF_8));
    }

    /** An RSA key able to encrypt, carrying the user id itself, as the encryptor looks it up. */
    private static PGPKeyRingGenerator generateKeyRings() throws Exception {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        // Public exponent 65537, a 2048-bit modulus and certainty 80 for the prime tests.
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 80));
        // RSA_GENERAL marks the key as usable for both encryption and signing, as a single master
        // key must be here.
        PGPKeyPair keyPair = new BcPGPKeyPair(PublicKeyPacket.VERSION_4, PGPPublicKey.RSA_GENERAL,
                generator.generateKeyPair(), new Date());
        // SHA-1 serves as the checksum calculator for the ring and for the passphrase-based
        // protection of the secret key.
        PGPDigestCalculator sha1 = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);
        // The two nulls add no hashed or unhashed signature subpackets; the self-certification is
        // signed with SHA-256 and the secret key is sealed with AES-256 under the passphrase.
        return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair, USER_ID, sha1, null, null,
                new BcPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256),
                new BcPBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).build(PASSPHRASE));
    }
}
