/*
 * Encrypts and decrypts strings with a built-in DES key, and hashes passwords with MD5, salted or
 * not, before encrypting the hash, all through one shared stateless instance. encryptString and
 * decryptString each build a fresh Cipher through getCipher with the same key and transformation,
 * so text encrypted by one round-trips through the other, carried as Base64 text. The two password
 * methods hash UTF-8 bytes, turn the digest into a String and pass it to encryptString, so their
 * output is Base64 text too. Checked crypto and encoding failures are logged and rethrown as
 * CipherException or AsqException, except one decryption case that hands back its input.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.authentication.AsqException;
import com.bralador.asq.client.authentication.CipherException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for ciphering and deciphering.
 * 
 */
public final class CipherHelper {

    /**
     * Key algorithm.
     */
    public static final String KEY_ALGORITHM = "DES";

    /**
     * Algorithm ECB with padding
     */
    public static final String ALGORITHM = "DES/ECB/PKCS5Padding";

    private static final Logger LOGGER = LoggerFactory.getLogger(CipherHelper.class);

    /**
     * Static instance of the class
     */
    private static final CipherHelper INSTANCE = new CipherHelper();

    /**
     * Built in secret key value. To be changed when not relevant anymore.
     */
    private static final byte[] S_KEY_DATA = { 'C', 'H', 'A', 'N', 'G', 'E', 'M', 'E' };

    /**
     * Salt used to obfuscate the password.
     */
    private static final byte[] SALT = { 'S', 'A', 'L', 'T', '0', '1' };

    /**
     * This is an utility class. Private constructor to avoid creating new instances.
     */
    private CipherHelper() {
    }

    /**
     * Gets the CipherHelper instance.
     * 
     * @return the CipherHelper instance.
     */
    public static CipherHelper getInstance() {
        // The instance is created eagerly and the class keeps no per-call state in fields, so
        // every caller shares it.
        return INSTANCE;
    }

    /**
     * Encrypt a string using KEY_ALGORITHM and ALGORITHM.
     * 
     * @param aStringToEncrypt
     *            - string to encrypt
     * @return encrypted string
     * @throws CipherException
     *             - when encryption error occurs
     */
    public String encryptString(final String aStringToEncrypt) throws CipherException {
        String err;
        try {
            // A new Cipher is built on every call, so no cipher state carries over between calls
            // or threads.
            final Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            // A null argument fails here with a NullPointerException, which is not caught or
            // wrapped.
            final byte[] b = aStringToEncrypt.getBytes(Charset.forName("UTF-8"));
            // PKCS5 padding always fills to the next multiple of 8 bytes: 5 bytes of UTF-8 become
            // 8 bytes of ciphertext, and exactly 8 bytes become 16.
            final byte[] res = cipher.doFinal(b);
            // Base64 turns every 3 bytes into 4 characters, so 8 bytes of ciphertext become 12
            // characters, ending with one '='.
            return Base64.getEncoder().encodeToString(res);
        } catch (final BadPaddingException bpe) {
            err = "Bad padding";
            // Each failure is logged with its cause before being wrapped, so the stack trace
            // reaches both the log and the caller.
            LOGGER.error(err, bpe);
            throw new CipherException(err, bpe);
        } catch (final IllegalBlockSizeException ibse) {
            err = "Missing decryption algorithm";
            LOGGER.error(err, ibse);
            throw new CipherException(err, ibse);
        }
    }

    /**
     * Decrypt a string using KEY_ALGORITHM and ALGORITHM.
     * 
     * @param aStringToDecrypt
     *            - string to decrypt
     * @return decrypted string
     * @throws CipherException
     *             - when decryption error occurs
     */
    public String decryptString(final String aStringToDecrypt) throws CipherException {
        String err;
        try {
            final Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            // Input that is not valid Base64, or null, throws from the decoder here, and that
            // exception is not caught by this method.
            final byte[] b = Base64.getDecoder().decode(aStringToDecrypt);
            // doFinal checks and strips the padding, so a wrong key or a damaged last block ends
            // up in the BadPaddingException branch.
            return new String(cipher.doFinal(b), "UTF-8");
        } catch (final BadPaddingException bpe) {
            err = "Bad padding";
            LOGGER.error(err, bpe);
            throw new CipherException(err, bpe);
        } catch (final IllegalBlockSizeException ibse) {
            // Data whose length is not a multiple of 8 bytes lands here. For example "abcd"
            // decodes to 3 bytes and is logged and returned unchanged rather than rejected.
            err = "Trying to decrypt non-encrypted string";
            LOGGER.error(err, ibse);
            return aStringToDecrypt;
        } catch (final UnsupportedEncodingException uee) {
            // The String constructor declares this checked exception, but every Java platform
            // supports UTF-8.
            err = "Unsupported encoding";
            LOGGER.error(err, uee);
            throw new CipherException(err, uee);
        }
    }

    /**
     * Return an initialised Cipher instance.
     * 
     * @return an initialised Cipher instance
     * @throws CipherException
     *             - when initialisation fails
     */
    private Cipher getCipher(final int aCryptMode) throws CipherException {
        String err;
        try {
            // DES needs exactly 8 key bytes; a key array of another length makes init throw
            // InvalidKeyException.
            final SecretKeySpec desKey = new SecretKeySpec(S_KEY_DATA, KEY_ALGORITHM);

            final Cipher cipher = Cipher.getInstance(ALGORITHM);

            // ECB mode takes no IV, so a fixed key means the same plaintext always produces the
            // same ciphertext.
            cipher.init(aCryptMode, desKey);

            return cipher;
        } catch (final NoSuchAlgorithmException nsae) {
            err = "Missing decryption algorithm";
            LOGGER.error(err, nsae);
            throw new CipherException(err, nsae);
        } catch (final NoSuchPaddingException nspe) {
            err = "Missing padding";
            LOGGER.error(err, nspe);
            throw new CipherException(err, nspe);
        } catch (final InvalidKeyException ike) {
            err = "Invalid decryption key";
            LOGGER.error(err, ike);
            throw new CipherException(err, ike);
        }
    }

    /**
     * Encrypts password using MD5 encryption.
     * 
     * @param aPassword
     *            - password to encrypt
     * @return encrypted password
     * @throws AsqException
     *             - when error occurs
     * @throws CipherException
     *             - when error occurs
     * @throws UnsupportedEncodingException
     *             - when error occurs
     */
    public String encryptPasswordWithoutSalt(final String aPassword)
            throws AsqException, CipherException, UnsupportedEncodingException {
        // A null password gives a null result, with no hashing or encryption.
        String encrypted = null;
        if (aPassword != null) {
            // Create a new MessageDigest instance for MD5 encryption
            final MessageDigest md = buildMD5MessageDigest();

            // Encrypt the user's password
            md.reset();
            // The password is hashed as UTF-8 bytes, so the same text always yields the same
            // 16-byte MD5 digest.
            md.update(aPassword.getBytes("UTF-8"));
            // The digest is next decoded as UTF-8 text and encrypted; with the fixed key and ECB,
            // equal passwords give equal output, so stored values can be compared as strings.
            final byte[] digestBytes = md.digest();

            // Build the password string and store it back
            encrypted = encryptString(new String(digestBytes, "UTF-8"));
        }
        return encrypted;
    }

    /**
     * Encrypts password using salted MD5 encryption.
     * 
     * @param aPassword
     *            - password to encrypt
     * @return encrypted password
     * @throws AsqException
     *             - when error occurs
     * @throws CipherException
     *             - when error occurs
     * @throws UnsupportedEncodingException
     *             - when error occurs
     */
    public String encryptPassword(final String aPassword)
            throws AsqException, CipherException, UnsupportedEncodingException {
        String encrypted = null;
        if (aPassword != null) {
            // Create a new MessageDigest instance for MD5 encryption
            final MessageDigest md = buildMD5MessageDigest();

            // Encrypt the user's password
            md.reset();
            // The salt goes into the digest before the password, so the hash covers salt followed
            // by password; changing that order or the salt bytes changes every stored result.
            md.update(SALT);
            md.update(aPassword.getBytes("UTF-8"));

            // Build the password string and store it back
            encrypted = encryptString(new String(md.digest(), "UTF-8"));
        }
        return encrypted;
    }

    /**
     * Create a new MessageDigest instance for MD5 encryption
     * 
     * @throws AsqException
     *             - when error occurs
     */
    private MessageDigest buildMD5MessageDigest() throws AsqException {
        try {
            // A new MessageDigest is made per call because instances hold running state between
            // update and digest; MD5 is one of the algorithms every Java platform has to provide.
            return MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            final String err = "Encryption algorithm MD5 not found";
            LOGGER.error(err, e);
            throw new AsqException(err, e);
        }
    }
}
