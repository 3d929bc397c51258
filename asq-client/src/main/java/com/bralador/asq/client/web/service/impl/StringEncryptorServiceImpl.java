/*
 * Encrypts a string for a configured recipient with BCStringEncryptor, using a public key ring
 * loaded from the classpath. The key ring resource name and user id come from Spring properties,
 * and a null input yields encrypted data over an empty byte array without loading any key.
 */
package com.bralador.asq.client.web.service.impl;

import com.bralador.asq.client.web.service.StringEncryptorService;
import com.bralador.asq.crypto.Encryptor;
import com.bralador.asq.crypto.data.EncryptedData;
import com.bralador.asq.crypto.impl.BCStringEncryptor;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("stringEncryptorService")
public class StringEncryptorServiceImpl implements StringEncryptorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(StringEncryptorServiceImpl.class);

    /**
     * Classpath resource name, resolved through the current thread's context class loader.
     */
    @Value("${gpg.pub.keyring}")
    private String keyring;

    @Value("${gpg.userid}")
    private String userId;

    @Override
    public EncryptedData encrypt(String data) {
        LOGGER.debug("encrypt() {}, {}", keyring, userId);
        EncryptedData encryptedData;

        if (data != null) {
            // getResourceAsStream returns null when no resource has this name, and that value is
            // passed to the encryptor as is.
            InputStream publicKeyRing = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyring);

            Encryptor encryptor = BCStringEncryptor.createEncryptor()
                .withPublicKeyRing(publicKeyRing)
                .withUserId(userId);
            // Text is encoded as UTF-8, so the output does not depend on the platform's default
            // charset.
            encryptedData = encryptor.encrypt(data.getBytes(Charset.forName("UTF-8")));
        } else {
            encryptedData = EncryptedData.create(new byte[0]);
        }
        return encryptedData;
    }
}
