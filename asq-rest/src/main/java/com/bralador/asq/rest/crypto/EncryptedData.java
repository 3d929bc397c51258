/*
 * Lombok generates accessors and equality; because data is a byte array, the generated equals and
 * hashCode compare its content, not the reference.
 */
package com.bralador.asq.rest.crypto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Credentials sent to the server: the PGP encrypted password bytes (base64 in JSON), and, in
 * super user mode, the flag and the id of the user being accessed. Not the same as the
 * immutable crypto.data.EncryptedData that the encryptor returns.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EncryptedData implements Serializable {

    private static final long serialVersionUID = -1484321062701003550L;

    protected byte[] data;
    protected boolean superUserAccess;
    /**
     * Boxed, so it can be null when no other user is being accessed.
     */
    protected Integer accessUserId;
}
