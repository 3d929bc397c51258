/*
 * Serializable parameter holder for a username, EncryptedData, an installation id, a remember-me
 * flag and an app version; Lombok generates the accessors, a builder and both constructors.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.EncryptedData;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthUser implements Serializable {

	private static final long serialVersionUID = 5851250635948427750L;

	private String username;
    private EncryptedData encryptedData;
    private String installationId;
    /**
     * A boxed Boolean, so it stays null when never set rather than defaulting to false.
     */
    private Boolean rememberMe;
    private String appVersion;
}
