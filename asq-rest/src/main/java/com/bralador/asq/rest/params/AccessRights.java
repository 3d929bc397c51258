/*
 * Serializable parameter holder that pairs a Token with an old and a new user id, a customer id
 * and a customer installation id.
 */
package com.bralador.asq.rest.params;

import com.bralador.asq.rest.crypto.Token;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccessRights implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -4498006369165129718L;
	private Token token;
    private Integer oldUserId;
    private Integer newUserId; 
    private Integer customerId;
    private String customerInstallationId;
}
