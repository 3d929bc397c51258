/*
 * Serializable parameter holder for a username, EncryptedData, an activation code and an
 * installation id, with Lombok-generated accessors, equals, hashCode, toString, builder and
 * constructors.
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
public class ActivateUser implements Serializable {

	private static final long serialVersionUID = 1410616903473579708L;
	private String username;
    private EncryptedData encryptedData;
    private String activationCode;
    private String installationId;
}
